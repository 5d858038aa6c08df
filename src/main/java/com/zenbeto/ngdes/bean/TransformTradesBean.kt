package com.zenbeto.ngdes.bean

/**
 * 弹幕封装类
 */
class TransformTradesBean(val direction: String,// 买卖方向
                          val tradeTime: String,// 时间
                          val price: String,// 价格
                          var setColor: Boolean ,// 是不是特殊成交
                          val volume: String // 成交数量
)
