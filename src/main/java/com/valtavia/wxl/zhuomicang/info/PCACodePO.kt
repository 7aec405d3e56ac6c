/*
 * Top tier of a nested list: each entry holds CCodePO children in son_list, which in turn hold
 * AddressInfoPO.
 */
package com.valtavia.wxl.zhuomicang.info

data class PCACodePO(val id: String, val title: String, val son_list: List<CCodePO>)
