/*
 * Binds each cart row of a RecyclerView to a CarInfo.SonListBean from the base adapter's list. For
 * each row it loads and crops the image, joins the spec labels and decides whether the select
 * toggle is usable. The host context is cast to CarActivity, and that activity's shared click and
 * editor listeners are attached to the toggle, quantity field, plus, minus and delete controls.
 * Each of those controls is tagged with the item's icon and row position. onBindViewHolder does
 * the full bind, while onUpdateHolder re-applies only the toggle and background state for a
 * partial refresh. Taps on the row content or image set the activity's mType to 1 before starting
 * a detail or image pager screen.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valtavia.wxl.oneusemall.base.BaseAdapter;
import com.valtavia.wxl.zhuomicang.R;
import com.valtavia.wxl.zhuomicang.info.CarInfo;
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity;
import com.valtavia.wxl.zhuomicang.ui.user.activity.CarActivity;
import com.wt.weiutils.image.ImagePagerActivity;
import com.wt.weiutils.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CarAdapter1 extends BaseAdapter<CarInfo.SonListBean> {

    public CarAdapter1(Context context, ArrayList<CarInfo.SonListBean> list, View.OnClickListener click) {
        super(context, list, click);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast assumes the holder came from onCreateView, and position indexes the base list
        // directly, so it must be within its size.
        final VH vh = (VH) holder;
        final CarInfo.SonListBean info = getList().get(position);

        // On API 26 and later the image is loaded as a raw Bitmap and cropped here. Older versions
        // load it through ImageUtil with radius 0 and no crop. The view is tagged with its URL so a
        // load that ends after the row was bound again is dropped.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            vh.image_car_icon.setTag(info.getImgurl());
            Glide.with(getContext())
                    .asBitmap()
                    .load(info.getImgurl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (!Objects.equals(vh.image_car_icon.getTag(), info.getImgurl())) return;
                            // Every crop starts at the top-left corner. A 400×300 image becomes
                            // its left 300×300 square, and a 300×500 image its top 300×300. A
                            // 300×900 image, taller than twice its width, keeps its top 300×450
                            // half. A square image is shown as loaded.
                            int w = resource.getWidth();
                            int h = resource.getHeight();
                            //   判断图片是长图还是宽图
                            if (h < w) {
                                Bitmap newBitmap = Bitmap.createBitmap(resource, 0, 0, h, h);
                                vh.image_car_icon.setImageBitmap(newBitmap);
                            } else if (h == w) {
                                vh.image_car_icon.setImageBitmap(resource);

                            } else if (h <= w * 2) {
                                Bitmap newBitmap = Bitmap.createBitmap(resource, 0, 0, w, w);
                                vh.image_car_icon.setImageBitmap(newBitmap);

                            } else {
                                //取上半部分
                                Bitmap newBitmap = Bitmap.createBitmap(resource, 0, 0, w, h / 2);
                                vh.image_car_icon.setImageBitmap(newBitmap);
                            }
                        }
                    });
        }else{
        ImageUtil.getInstance().loadCustRoundCircleImage(getContext(),
                vh.image_car_icon,
                info.getImgurl(),
                0);
        }
        // Walks spec_info once, summing each entry's xgnumber into number and building
        // spec_title:title pairs joined with a full-width semicolon, so two specs give "A:x；B:y".
        // An empty spec list leaves the label empty and number at 0.
        String guigetitle = "";
        int number=0;
        for (int i = 0; i < info.getSpec_info().size(); i++) {
            number+=info.getSpec_info().get(i).getXgnumber();
            if (guigetitle.equals("")) {
                guigetitle += info.getSpec_info().get(i).getSpec_title() + ":" +
                        info.getSpec_info().get(i).getTitle();
            } else {
                guigetitle += "；" + info.getSpec_info().get(i).getSpec_title() + ":" +
                        info.getSpec_info().get(i).getTitle();
            }

        }
        Log.i("number", "info.jieteam_status================>" + info.getJieteam_status());
        // Only a jieteam_status of "2" can make the toggle usable; any other value, including
        // null, disables it and greys the row. Inside that branch the toggle image follows
        // three_typeid: 1 shows car_choose and anything else shows car_not. A summed xgnumber of 0
        // then overrides the enabled state set first, disabling the toggle and greying the row.
        if("2".equals(info.getJieteam_status())){
            Log.i("number", "number================>" + number);
            vh.linear_car_all.setBackgroundResource(R.drawable.btn_white);
            if (info.getThree_typeid() == 1) {
                vh.image_goods_icon.setImageResource(R.drawable.car_choose);
            } else {
                vh.image_goods_icon.setImageResource(R.drawable.car_not);
            }
            // The tag "<icon>/<position>", for example ending in "/3" for row 3, is set on every
            // control wired to the activity's listeners. It puts the item's icon and row position
            // on the view each listener receives.
            vh.image_goods_icon.setTag(info.getIcon() + "/" + position);
            // The context must be a CarActivity; any other host makes this cast throw
            // ClassCastException during bind.
            vh.image_goods_icon.setOnClickListener(((CarActivity) getContext()).getClickListener());
            vh.image_goods_icon.setEnabled(true);
            if(number!=0) {
                vh.linear_car_all.setBackgroundResource(R.drawable.btn_white);
                if (info.getThree_typeid() == 1) {
                    vh.image_goods_icon.setImageResource(R.drawable.car_choose);
                } else {
                    vh.image_goods_icon.setImageResource(R.drawable.car_not);
                }
                vh.image_goods_icon.setTag(info.getIcon() + "/" + position);
                vh.image_goods_icon.setOnClickListener(((CarActivity) getContext()).getClickListener());
                vh.image_goods_icon.setEnabled(true);

            }else{
                vh.image_goods_icon.setEnabled(false);
                vh.linear_car_all.setBackgroundResource(R.drawable.btn_grey_qian);

            }
        }else{
            vh.image_goods_icon.setEnabled(false);
            vh.linear_car_all.setBackgroundResource(R.drawable.btn_grey_qian);
        }



        // The quantity field shows num, and edits go to the activity's editor listener, with the
        // same icon/position tag on the field.
        vh.text_car_num.setText(String.valueOf(info.getNum()));
        vh.text_car_num.setTag(info.getIcon() + "/" + position);
        vh.text_car_num.setOnEditorActionListener(((CarActivity) getContext()).getEditorListener());
        // The deadline date gets a fixed suffix, the price a ¥ prefix, and the name is the
        // son_info title, two spaces, then the item's own title.
        vh.text_car_time.setText(info.getJtdate()+"截团");
        vh.text_car_price.setText("¥" + info.getPrice());
        vh.text_car_name.setText(info.getSon_info().getTitle() + "  " + info.getTitle());
        vh.text_car_guige.setText(guigetitle);
        vh.image_car_jia.setTag(info.getIcon() + "/" + position);
        vh.image_car_jia.setOnClickListener(((CarActivity) getContext()).getClickListener());
        vh.image_car_jian.setTag(info.getIcon() + "/" + position);
        vh.image_car_jian.setOnClickListener(((CarActivity) getContext()).getClickListener());
        vh.text_address_delete.setTag(info.getIcon() + "/" + position);
        vh.text_address_delete.setOnClickListener(((CarActivity) getContext()).getClickListener());
        // Both taps set the activity's mType to 1 before leaving it. Tapping the content opens
        // GoodsDetailActivity with product_id passed as a String.
        vh.linear_car_content.setOnClickListener(v->{
            ((CarActivity) getContext()).setmType(1);
            Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
            intent.putExtra("product_id", String.valueOf(info.getProduct_id()));
            getContext().startActivity(intent);

        });
        // The pager receives a list holding only this row's image URL, so it opens at index 0.
        final ArrayList<String> list = new ArrayList<>();
        list.add(info.getImgurl());
        // Tapping the image opens the pager on this row's single URL, after the same mType change.
        vh.image_car_icon.setOnClickListener(v->{
            ((CarActivity) getContext()).setmType(1);
            imageBrower(0, list);
        });


    }

    /**
     * Starts ImagePagerActivity with the URL list under image_urls and the first page under
     * image_index, so the index must lie within urls.
     */
    protected final void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(getContext(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        getContext().startActivity(intent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView attaches the row itself. Every holder
        // made here is a VH, which both bind methods cast to.
        View view = getInflater().inflate(R.layout.item_car_goods, parent, false);
        return new VH(view);
    }

    //根据position局部刷新adapter的item
    @Override
    public void onUpdateHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        final VH vh = (VH) holder;
        final CarInfo.SonListBean info = getList().get(position);
        // Unlike a full bind, payloads are ignored and no image, text or tag other than the
        // toggle's is refreshed. xgnumber is summed again the same way, so an empty spec list also
        // counts as 0.
        int num=0;
        for (int i = 0; i < info.getSpec_info().size(); i++) {
            num+=info.getSpec_info().get(i).getXgnumber();
        }
        if("2".equals(info.getJieteam_status())){
            Log.i("number","number================>"+num);
            vh.linear_car_all.setBackgroundResource(R.drawable.btn_white);
            if (info.getThree_typeid() == 1) {
                vh.image_goods_icon.setImageResource(R.drawable.car_choose);
            } else {
                vh.image_goods_icon.setImageResource(R.drawable.car_not);
            }
            vh.image_goods_icon.setTag(info.getIcon() + "/" + position);
            vh.image_goods_icon.setOnClickListener(((CarActivity) getContext()).getClickListener());
            vh.image_goods_icon.setEnabled(true);
            // As in a full bind, a total xgnumber of 0 disables the toggle and greys the row.
            if(num==0){
                vh.image_goods_icon.setEnabled(false);
                vh.linear_car_all.setBackgroundResource(R.drawable.btn_grey_qian);
            }
        }else{
            vh.image_goods_icon.setEnabled(false);
            vh.linear_car_all.setBackgroundResource(R.drawable.btn_grey_qian);
        }
    }

    /**
     * Looks up each row view once at creation so later binds reuse the references; the toggle
     * field is backed by R.id.image_select1.
     */
    public final class VH extends RecyclerView.ViewHolder {
        private final ImageView image_goods_icon;
        private final ImageView image_car_icon;
        private final TextView text_car_name;
        private final LinearLayout linear_car_all;

        private final TextView text_car_guige;
        private final TextView text_car_time;

        private final TextView text_car_price;
        private final ImageView image_car_jian;
        private final ImageView image_car_jia;
        private final EditText text_car_num;
        private final LinearLayout linear_car_content;
        private final TextView text_address_delete;


        public VH(View view) {
            super(view);
            image_goods_icon = view.findViewById(R.id.image_select1);
            image_car_icon = view.findViewById(R.id.image_car_icon);
            text_car_name = view.findViewById(R.id.text_car_name);
            linear_car_all = view.findViewById(R.id.linear_car_all);

            text_car_guige = view.findViewById(R.id.text_car_guige);
            text_car_time = view.findViewById(R.id.text_car_time);
            text_car_price = view.findViewById(R.id.text_car_price);
            image_car_jian = view.findViewById(R.id.image_car_jian);
            image_car_jia = view.findViewById(R.id.image_car_jia);
            text_car_num = view.findViewById(R.id.text_car_num);

            linear_car_content = view.findViewById(R.id.linear_car_content);
            text_address_delete = view.findViewById(R.id.text_address_delete);

        }

        public final ImageView getImage_goods_icon() {
            return image_goods_icon;
        }

        public final ImageView getImage_car_icon() {
            return image_car_icon;
        }

        public final TextView getText_car_name() {
            return text_car_name;
        }

        public final LinearLayout getLinear_car_all() {
            return linear_car_all;
        }

        public final TextView getText_car_guige() {
            return text_car_guige;
        }

        public final TextView getText_car_time() {
            return text_car_time;
        }

        public final TextView getText_car_price() {
            return text_car_price;
        }

        public final ImageView getImage_car_jian() {
            return image_car_jian;
        }

        public final ImageView getImage_car_jia() {
            return image_car_jia;
        }

        public final EditText getText_car_num() {
            return text_car_num;
        }

        public final LinearLayout getLinear_car_content() {
            return linear_car_content;
        }

        public final TextView getText_address_delete() {
            return text_address_delete;
        }
    }

}
