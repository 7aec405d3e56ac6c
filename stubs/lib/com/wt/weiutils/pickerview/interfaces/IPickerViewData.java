// Stand-in for the weiutils picker's item interface: an item shown by OptionsPickerView gives its text here
// (items that don't implement it are shown with toString()). Written from its callers.
package com.wt.weiutils.pickerview.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
