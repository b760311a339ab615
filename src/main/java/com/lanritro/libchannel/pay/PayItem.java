/*
 * Holds a fixed catalog of purchasable items, each with a name and an integer price. The items are
 * keyed by ids 1 to 12 in a static SparseArray that is filled when the class loads.
 */
package com.lanritro.libchannel.pay;

import android.util.SparseArray;

public class PayItem {
    /**
     * This map is public and mutable. SparseArray.get returns null for any id outside 1 to 12.
     */
    public static SparseArray<PayItem> payItems = new SparseArray<>();

    static {
        //300 400 500 800 1000 500 200 1200 800 200 300 400 (RMB)
        payItems.put(1, new PayItem("水晶强化礼包", 300));
        payItems.put(2, new PayItem("能量强化礼包", 400));
        payItems.put(3, new PayItem("金币大礼包", 500));
        payItems.put(4, new PayItem("解锁礼包", 800));
        payItems.put(5, new PayItem("完胜光环", 1000));
        payItems.put(6, new PayItem("双倍收益", 500));
        payItems.put(7, new PayItem("神说要有礼包", 200));
        payItems.put(8, new PayItem("限时特惠", 1200));
        payItems.put(9, new PayItem("炸弹X5", 800));
        payItems.put(10, new PayItem("复活石", 200));
        payItems.put(11, new PayItem("体力X40", 300));
        payItems.put(12, new PayItem("血瓶X2", 400));
    }

    public String desc;
    public String name;
    public int priceRmb;

    /**
     * desc is not set here and stays null.
     */
    public PayItem(String name, int priceRmb){
        this.name = name;
        this.priceRmb = priceRmb;
    }

}
