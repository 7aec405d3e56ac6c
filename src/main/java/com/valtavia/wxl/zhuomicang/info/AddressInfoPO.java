/*
 * Immutable id and title pair for a picker; getPickerViewText returns title, so the picker lists
 * titles while id is carried along unchanged.
 */
package com.valtavia.wxl.zhuomicang.info;

import com.wt.weiutils.pickerview.interfaces.IPickerViewData;

public class AddressInfoPO implements IPickerViewData {

    private String id;
    private String title;

    public AddressInfoPO(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getPickerViewText() {
        return title;
    }
}
