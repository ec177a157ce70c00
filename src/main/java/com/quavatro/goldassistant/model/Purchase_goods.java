package com.quavatro.goldassistant.model;

/**
 * 采购单中的一种商品 (the same members as a sales order line)
 */
public class Purchase_goods extends OrderGoods {
}
