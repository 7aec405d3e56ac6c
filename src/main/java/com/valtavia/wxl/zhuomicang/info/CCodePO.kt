/*
 * Holds an id, a title and a son_list of AddressInfoPO children.
 */
package com.valtavia.wxl.zhuomicang.info

data class CCodePO(val id: String, val title: String, val son_list: List<AddressInfoPO>)
