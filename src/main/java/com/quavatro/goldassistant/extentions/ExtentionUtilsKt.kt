/*
 * Holds the server endpoint addresses and the input checks used elsewhere in the app. Every
 * endpoint shares one host, port and "storehouse" path, and each names a single ".do" action. Each
 * check calls String.matches, so its pattern must cover the whole string. In Java regex, \w stands
 * for ASCII letters, digits and underscore only.
 */
package com.quavatro.goldassistant.extentions

/**
 * The host is written out again in each constant, so moving to another server means editing every
 * one of them.
 */
const val LOGINURL = "http://203.0.113.1:8080/storehouse/toLogin.do"
const val REGISTERURL = "http://203.0.113.1:8080/storehouse/register.do"
const val CHANGEPASSWORDURL = "http://203.0.113.1:8080/storehouse/resetPWD.do"
const val HOMEPAGERURL = "http://203.0.113.1:8080/storehouse/homepage.do"
const val GOODSMANAGERURL = "http://203.0.113.1:8080/storehouse/goodsManage.do"
const val SCANBARCODEURL = "http://203.0.113.1:8080/storehouse/analysisBarcode.do"
const val UPDATEGOODSURL = "http://203.0.113.1:8080/storehouse/updateGoods.do"
const val UPDATEGOODSNOIMGURL = "http://203.0.113.1:8080/storehouse/updateGoodsNoImg.do"
const val GOODSINSTERURL = "http://203.0.113.1:8080/storehouse/goodsInsert.do"
const val PERSONALINFOURL = "http://203.0.113.1:8080/storehouse/personalInfor.do"
const val CUSTOMERURL = "http://203.0.113.1:8080/storehouse/findCustomer.do"
const val SEARCHURL = "http://203.0.113.1:8080/storehouse/search.do"
const val DELIVERURL = "http://203.0.113.1:8080/storehouse/deliver.do"
const val RECEVIEURL = "http://203.0.113.1:8080/storehouse/recevie.do"
const val CLERKMANAGEURL = "http://203.0.113.1:8080/storehouse/clerkmanage.do"
const val INSTERCLERKURL = "http://203.0.113.1:8080/storehouse/insertClerk.do"
const val INSTERCUSTOMERURL = "http://203.0.113.1:8080/storehouse/insertCustomer.do"
const val GOODSOUTWAERGOUSEURL = "http://203.0.113.1:8080/storehouse/goodsOutWarehouse.do"
const val GOODSWAREHOUSINGURL = "http://203.0.113.1:8080/storehouse/goodsWarehousing.do"
const val STOARGEMANAGEURL = "http://203.0.113.1:8080/storehouse/stoargeManage.do"
const val INSERTSTOARGEURL = "http://203.0.113.1:8080/storehouse/insertStoarge.do"
const val UPDATESTOARGEURL = "http://203.0.113.1:8080/storehouse/updateStoarge.do"
const val DELETESTOARGEURL = "http://203.0.113.1:8080/storehouse/deleteStoarge.do"
const val INSERTINVENTORYURL = "http://203.0.113.1:8080/storehouse/insertInventory.do"
const val IVENTORYDETILURL = "http://203.0.113.1:8080/storehouse/iventoryDetil.do"
const val DELETEINVENTORYURL = "http://203.0.113.1:8080/storehouse/deleteInventory.do"
const val ORDERFULLURL = "http://203.0.113.1:8080/storehouse/orderManage.do"
const val ORDERNOPAYURL = "http://203.0.113.1:8080/storehouse/orderNotPay.do"
const val ORDERNODELIVERURL = "http://203.0.113.1:8080/storehouse/orderNotDeliver.do"
const val ORDERCOMPLETEURL = "http://203.0.113.1:8080/storehouse/orderComplete.do"
const val WAITORFINISHINVENTORYURL = "http://203.0.113.1:8080/storehouse/waitOrFinishInventory.do"
const val PURCHASEURL = "http://203.0.113.1:8080/storehouse/insertPurchase.do"
const val PURCHASEDETAILURL = "http://203.0.113.1:8080/storehouse/purchaseDetil.do"
const val CONFIRMPAYURL = "http://203.0.113.1:8080/storehouse/confirmPay.do"
const val CONFIRMRECEIVABLEURL = "http://203.0.113.1:8080/storehouse/confirmReceivable.do"
const val ORDERDETAILSURL = "http://203.0.113.1:8080/storehouse/orderDetil.do"
const val NEWORDERURL = "http://203.0.113.1:8080/storehouse/insertOrder.do"


/**
 * Accepts 2 to 19 word characters: "ab" passes, while "a" and "a-b" fail. Under matches, the
 * trailing $ changes nothing.
 */
fun isValidUserName(s: String): Boolean = s.matches(Regex("\\w{2,19}\$"))

/**
 * The first character must be a letter, followed by 2 to 19 word characters, so lengths run from 3
 * to 20: "a12" passes and "1ab" fails.
 */
fun isValidPassWorld(s: String): Boolean = s.matches(Regex("^[a-zA-Z]\\w{2,19}\$"))

/**
 * Needs exactly 11 digits: a 1, then one of 3 to 9, then nine more digits. "13812345678" passes,
 * and "12812345678" fails on its second digit.
 */
fun isValidPhoneNum(s: String): Boolean = s.matches(Regex("^[1][3694578][0-9]{9}$"))

/**
 * Follows the same rule as isValidUserName, so any name with characters outside ASCII letters,
 * digits and underscore is rejected.
 */
fun isValidEnterpriseName(s: String): Boolean = s.matches(Regex("\\w{2,19}\$"))

/**
 * Allows at most seven digits and nothing else: "1234567" passes, while "12345678" and "12a" fail.
 */
fun isValidGoodsNum(s: String): Boolean = s.matches(Regex("^[0-9]{0,7}\$"))
