package com.quavatro.goldassistant.model

data class Good(
        val id: Int,//数据库的id
        val goodsNum: String,//商品的编号
        val enterpriseName: String,//企业名
        val goodsName: String,//商品的名字
        val goodsCount: Int,//商品数量
        val goodsImageUrl: String,//商品的图片地址
        val unitPrice: Int//商品的单价
)
