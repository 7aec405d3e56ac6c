// Stand-in for com.wt.weiutils.time.bean.DateType (the weiutils date picker's field set), written from its callers.
package com.wt.weiutils.time.bean;

public enum DateType {
    /** year and month */
    TYPE_YM
}
