/*
 * Holds fixed translation tables that turn the string codes carried by trading, order and
 * withdrawal records into display labels in five languages. Most tables are two-level maps, where
 * the code string selects an inner map from Language to label. INDEX is the exception, mapping
 * Language straight to a label. A caller looks up the code first and then the language, for
 * example ORDER_TYPE["13"]?.get(Language.Korean) gives "금일 롱 마감". Every value is a top-level
 * read-only val, created once when the file's class loads and shared by all callers.
 */
package com.zenbeto.ngdes.i18n

/**
 * Holds labels for the futures direction codes "2" and "3" only. A spot direction code such as "0"
 * finds no entry here and gives null, because DIRECTIONS_SPOT uses separate keys. Keys are
 * strings, so an integer code must be converted with toString first. For example, 2.toString()
 * gives "2" and finds the "Long"/"多头" entry.
 */
val DIRECTIONS_FUTURE = mapOf(
    "2" to mapOf(
        Language.English to "Long",
        Language.Chinese to "多头",
        Language.Korean to "롱",
        Language.Japanese to "複数",
        Language.Vietnam to "Đầu tư cổ phiếu"
    ),
    "3" to mapOf(
        Language.English to "Short",
        Language.Chinese to "空头",
        Language.Korean to "숏",
        Language.Japanese to "短い",
        Language.Vietnam to "Đầu tư cổ phiếu"
    )
)

/**
 * Holds spot-side labels keyed by "0" and "1", with no overlap with the futures keys "2"/"3". A
 * caller must therefore pick the table by market kind, not by code alone. Looking up "1" and then
 * Language.Chinese yields "卖".
 */
val DIRECTIONS_SPOT = mapOf(
    "0" to mapOf(
        Language.English to "Buy",
        Language.Chinese to "买",
        Language.Korean to "매수",
        Language.Japanese to "購入",
        Language.Vietnam to "Mua"
    ),
    "1" to mapOf(
        Language.English to "Sell",
        Language.Chinese to "卖",
        Language.Korean to "매도",
        Language.Japanese to "売る",
        Language.Vietnam to "Bán"
    )
)


/**
 * Keys are two-character strings, so leading zeros matter. The integer 3 formats as "3", which
 * matches no key, while "03" gives "Close Short On Day". From the labels, every key starting with
 * "0" maps to a buy-side label and every key starting with "1" maps to a sell-side one. Each
 * second digit pairs the same action across the two sides, for example "01" Close Short with "11"
 * Close Long. Codes from "06" to "09" and any other string give null.
 */
val ORDER_TYPE = mapOf(
    "00" to mapOf(
        Language.English to "Open Long",
        Language.Chinese to "买入开多",
        Language.Korean to "오픈 롱",
        Language.Japanese to "もっと買う",
        Language.Vietnam to "Mua vào và thanh lí"
    ),
    "01" to mapOf(
        Language.English to "Close Short",
        Language.Chinese to "买入平空",
        Language.Korean to "숏 마감",
        Language.Japanese to "空中で購入",
        Language.Vietnam to "Mua vào và thanh lí hết"
    ),
    "02" to mapOf(
        Language.English to "Short Liquidation",
        Language.Chinese to "买强平",
        Language.Korean to "숏 청산",
        Language.Japanese to "強いフラットを購入",
        Language.Vietnam to "Thanh lý bắt buộc"
    ),
    "03" to mapOf(
        Language.English to "Close Short On Day",
        Language.Chinese to "买入平今",
        Language.Korean to "당일 숏 마감",
        Language.Japanese to "現在購入",
        Language.Vietnam to "Mua vào và thanh lí hôm nay"
    ),
    "04" to mapOf(
        Language.English to "Close Short Previous Day",
        Language.Chinese to "买入平昨",
        Language.Korean to "전일 숏 마감",
        Language.Japanese to "昨日フラットで購入",
        Language.Vietnam to "Mua vào và thanh lí hôm qua"
    ),
    "05" to mapOf(
        Language.English to "Deliver Short",
        Language.Chinese to "交割平空",
        Language.Korean to "숏 인도",
        Language.Japanese to "配達",
        Language.Vietnam to "Giao hàng rỗng"
    ),

    "10" to mapOf(
        Language.English to "Open Short",
        Language.Chinese to "卖出开空",
        Language.Korean to "오픈 숏",
        Language.Japanese to "空売り",
        Language.Vietnam to "Bán ra"
    ),
    "11" to mapOf(
        Language.English to "Close Long",
        Language.Chinese to "卖出平多",
        Language.Korean to "롱 마감",
        Language.Japanese to "複数販売",
        Language.Vietnam to "Bán ra và thanh lí "
    ),
    "12" to mapOf(
        Language.English to "Long Liquidation",
        Language.Chinese to "卖强平",
        Language.Korean to "롱 청산",
        Language.Japanese to "強い販売",
        Language.Vietnam to "Bán và thanh lí mạnh"
    ),
    "13" to mapOf(
        Language.English to "Close Long On  to day",
        Language.Chinese to "卖出平今",
        Language.Korean to "금일 롱 마감",
        Language.Japanese to "今日の販売",
        Language.Vietnam to "Bán ra và thanh lí hôm nay"
    ),
    "14" to mapOf(
        Language.English to "Close Long Previous Day",
        Language.Chinese to "卖出平昨",
        Language.Korean to "전일 롱 마감",
        Language.Japanese to "昨日売り切れ",
        Language.Vietnam to "Bán ra và thanh lí hôm qua"
    ),
    "15" to mapOf(
        Language.English to "Deliver Long",
        Language.Chinese to "交割平多",
        Language.Korean to "롱 인도",
        Language.Japanese to "さらに交差する",
        Language.Vietnam to "Giao hàng thanh lí"
    )
)


/**
 * Several codes share identical labels: "1" and "2" both read "Partial Filled", and "3" and "4"
 * both read "Not Filled". Inverting this map from label back to code is not one-to-one, and
 * building such a reverse map would keep only one of each pair. Seven keys exist, "0" through "6",
 * and anything else gives null.
 */
val ORDER_STATUS = mapOf(
    "0" to mapOf(
        Language.English to "All Filled",
        Language.Chinese to "全部成交",
        Language.Korean to "전체 체결",
        Language.Japanese to "すべての取引",
        Language.Vietnam to "Tất cả các lệnh giao dịch thành công"
    ),
    "1" to mapOf(
        Language.English to "Partial Filled",
        Language.Chinese to "部分成交",
        Language.Korean to "일부 체결",
        Language.Japanese to "部分取引",
        Language.Vietnam to "Giao dịch thành công 1 phần"
    ),
    "2" to mapOf(
        Language.English to "Partial Filled",
        Language.Chinese to "部分成交",
        Language.Korean to "일부 체결",
        Language.Japanese to "部分取引",
        Language.Vietnam to "Giao dịch thành công 1 phần"
    ),
    "3" to mapOf(
        Language.English to "Not Filled",
        Language.Chinese to "未成交",
        Language.Korean to "미체결",
        Language.Japanese to "販売されていません",
        Language.Vietnam to "Chưa giao dịch thành công"
    ),
    "4" to mapOf(
        Language.English to "Not Filled",
        Language.Chinese to "未成交",
        Language.Korean to "미체결",
        Language.Japanese to "販売されていません",
        Language.Vietnam to "Chưa giao dịch thành công"
    ),
    "5" to mapOf(
        Language.English to "Cancelled",
        Language.Chinese to "已撤单",
        Language.Korean to "취소됨",
        Language.Japanese to "キャンセル",
        Language.Vietnam to "Đã huỷ lệnh"
    ),
    "6" to mapOf(
        Language.English to "Partial Cancelled",
        Language.Chinese to "部分撤单",
        Language.Korean to "일부 취소됨",
        Language.Japanese to "一部キャンセル済み",
        Language.Vietnam to "Rút 1 phần lệnh"
    )
)

/**
 * Maps the trade-type codes "0" through "7" to fill labels; for example "7" with Language.English
 * gives "Liquidated". Because mapOf keeps insertion order, iterating the keys yields "0" to "7" in
 * sequence. That order can drive a picker list directly without sorting.
 */
val TRADE_TYPE = mapOf(
    "0" to mapOf(
        Language.English to "Normal",
        Language.Chinese to "普通成交",
        Language.Korean to "일반 체결",
        Language.Japanese to "普通の取引",
        Language.Vietnam to "Giao dịch phổ biến"
    ),
    "1" to mapOf(
        Language.English to "Option Execution",
        Language.Chinese to "期权执行",
        Language.Korean to "옵션 실행",
        Language.Japanese to "オプションの実行",
        Language.Vietnam to "Thực hiện tùy chọn"
    ),
    "2" to mapOf(
        Language.English to "OTC Filled",
        Language.Chinese to "OTC成交",
        Language.Korean to "OTC 체결",
        Language.Japanese to "OTCディール",
        Language.Vietnam to "Giao dịch thành công OTC"
    ),
    "3" to mapOf(
        Language.English to "Future-to-Spot Contract Filled",
        Language.Chinese to "期转现衍生成交",
        Language.Korean to "파생 계약 체결",
        Language.Japanese to "デリバティブ取引の譲渡",
        Language.Vietnam to "Giao dịch phái sinh chuyển từ tương lai sang hiện tại"
    ),
    "4" to mapOf(
        Language.English to "Portfolio Contract Filled",
        Language.Chinese to "组合衍生成交",
        Language.Korean to "조합 파생 체결",
        Language.Japanese to "組み合わせデリバティブ取引",
        Language.Vietnam to "Tổ hợp sản sinh giao dịch"
    ),
    "5" to mapOf(
        Language.English to "Block Filled",
        Language.Chinese to "大宗交易成交",
        Language.Korean to "대종 거래 체결",
        Language.Japanese to "大きな取引",
        Language.Vietnam to "Giao dịch thành công với số lượng lớn"
    ),
    "6" to mapOf(
        Language.English to "Future-to-Spot Filled",
        Language.Chinese to "期转现成交",
        Language.Korean to "선물에서 코인으로 전환 완성",
        Language.Japanese to "トランザクションの転送",
        Language.Vietnam to "Giao dịch chuyển từ tương lai sang hiện tại"
    ),
    "7" to mapOf(
        Language.English to "Liquidated",
        Language.Chinese to "强平成交",
        Language.Korean to "강제 청산",
        Language.Japanese to "強く閉鎖",
        Language.Vietnam to "Giao dịch thanh lí bắt buộc"
    )
)

/**
 * Has no "0" key, so its codes run from "1" to "9", and a lookup of "0" gives null. Codes "2" and
 * "4" carry the same "Check Failed" label in every language. A filter built from the distinct
 * labels would therefore show that entry once while matching two codes.
 */
val WITHDRAW_RECORD_TYPE = mapOf(
    "1" to mapOf(
        Language.English to "Submitted",
        Language.Chinese to "已申请",
        Language.Korean to "신청됨",
        Language.Japanese to "適用",
        Language.Vietnam to "Đã đăng ký"
    ),
    "2" to mapOf(
        Language.English to "Check Failed",
        Language.Chinese to "审核失败",
        Language.Korean to "심사 실패",
        Language.Japanese to "監査に失敗しました",
        Language.Vietnam to "Kiểm duyệt thất bại"
    ),
    "3" to mapOf(
        Language.English to "Checking",
        Language.Chinese to "审核中",
        Language.Korean to "심사 중",
        Language.Japanese to "審査中",
        Language.Vietnam to "Đang kiểm duyệt"
    ),
    "4" to mapOf(
        Language.English to "Check Failed",
        Language.Chinese to "审核失败",
        Language.Korean to "심사 실패",
        Language.Japanese to "監査に失敗しました",
        Language.Vietnam to "Kiểm duyệt thất bại"
    ),
    "5" to mapOf(
        Language.English to "Check Passed",
        Language.Chinese to "审核通过",
        Language.Korean to "심사 통과",
        Language.Japanese to "監査に合格しました",
        Language.Vietnam to "Kiểm duyệt thông qua"
    ),
    "6" to mapOf(
        Language.English to "Withdrawing",
        Language.Chinese to "提币中",
        Language.Korean to "출금 중",
        Language.Japanese to "コインの中",
        Language.Vietnam to "Đang rút coin"
    ),
    "7" to mapOf(
        Language.English to "Withdraw Succeeded",
        Language.Chinese to "提币成功",
        Language.Korean to "출금 성공",
        Language.Japanese to "成功したコイン転送",
        Language.Vietnam to "Rút coin thành công"
    ),
    "8" to mapOf(
        Language.English to "Cancelled",
        Language.Chinese to "撤单成功",
        Language.Korean to "취소 성공",
        Language.Japanese to "撤退の成功",
        Language.Vietnam to "Hủy lệnh thành công"
    ),
    "9" to mapOf(
        Language.English to "Withdraw Failed",
        Language.Chinese to "提币失败",
        Language.Korean to "출금 실패",
        Language.Japanese to "コインを調達できませんでした",
        Language.Vietnam to "Rút coin không thành công"
    )
)


/**
 * Unlike the other tables, this one has no code level: it maps Language directly to a label. A
 * single lookup like INDEX[Language.Vietnam] gives "Chỉ số". Any Language value with no entry
 * gives null, so callers that need a string must supply their own fallback.
 */
val INDEX = mapOf(
    Language.English to "Index",
    Language.Chinese to "指数",
    Language.Korean to "지수",
    Language.Japanese to "指数",
    Language.Vietnam to "Chỉ số"
)


/**
 * Currently holds only the code "0", which maps to a success label such as "Succeeded" in English.
 * Any other message code returns null from the outer lookup. Callers therefore need a fallback,
 * for example the raw message text, before they reach the inner language map.
 */
val MESSAGES = mapOf(
    "0" to mapOf(
        Language.English to "Succeeded",
        Language.Chinese to "成功",
        Language.Korean to "성공",
        Language.Japanese to "成功",
        Language.Vietnam to "Thành công"
    )
)
