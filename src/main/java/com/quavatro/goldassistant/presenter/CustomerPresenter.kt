/*
 * Loads the customer list from the server, turns it into list items grouped by initial letter, and
 * filters that list for searches. loadCustomer posts the token and type in the background, and on
 * state 1 caches the raw data JSON under "customer". It then sorts by firstWord, tags each
 * customer with its upper-cased initial and whether it starts a group, and hands the list to the
 * view through ThreadUtil.runOnMainThread. searchCustomer builds the same grouped list from that
 * cached JSON, so it works from whatever loadCustomer last stored.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.contract.CustomerContract
import com.quavatro.goldassistant.extentions.CUSTOMERURL
import com.quavatro.goldassistant.model.Customer
import com.quavatro.goldassistant.model.CustomerListItem
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.LocalGroupSearch
import com.quavatro.goldassistant.util.MCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class CustomerPresenter(val view: CustomerContract.View) : CustomerContract.Presenter {

    override fun loadCustomer(token: String, type: Int) {
        val json = JSONObject()
        json.put("token", token)
        json.put("type", type)
        doAsync {
            // On a failed request only the base callback runs, so the view receives no call.
            HttpUtils.postAsyncHttp(CUSTOMERURL, json.toString(), object : MCallback() {
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                }

                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val responseString = response?.body()?.string()
                    val jsonResult = JSONUtils.getJsonToBean(responseString, JsonResult::class.java)
                    // Any other state leaves the view and the cache untouched.
                    if (jsonResult.state == 1) {
                        val customers = JSONUtils.getJsonToList(jsonResult.data.toString(), Customer::class.java)
                        println(customers)
                        // The search reads this cache, so it must hold the shown list even when it is empty.
                        App.instance.cache.put("customer", jsonResult.data.toString())
                        // An empty list is still cached, but the view is not called, so it keeps
                        // showing its previous items.
                        if (!customers.isEmpty()) {
                            if (customers.size > 1) {
                                // Sorting puts customers with the same leading character next to
                                // each other, which the group marking below relies on.
                                customers.sortBy { it.firstWord }
                            }
                            val customerInfoList = mutableListOf<CustomerListItem>()
                            println(customerInfoList)
                            customers.forEachIndexed { index, customer ->
                                // marks the first customer of each initial-letter group
                                val isFlag = if (index != 0) {
                                    // For example, the sorted names "Ab", "Al", "Cy" give isFlag
                                    // true, false, true with flags A, A, C.
                                    customer.firstWord[0] != customers[index - 1].firstWord[0]
                                } else {
                                    true
                                }
                                val flag = Character.toUpperCase(customer.firstWord[0])
                                customerInfoList.add(CustomerListItem(customer, flag, isFlag))
                            }
                            ThreadUtil.runOnMainThread {
                                view.loadCustomerSuccess(customerInfoList)
                            }
                        }
                    }
                }
            })
        }
    }

    override fun addCustomer() {
        view.addCustomer()
    }

    override fun searchCustomer(s: CharSequence) {
        val customerInfoList = mutableListOf<CustomerListItem>()
        // The groups are rebuilt from the full cached list before filtering, so each isFlag
        // reflects the whole list.
        val customers = JSONUtils.getJsonToList(App.instance.cache.getAsString("customer"), Customer::class.java)
        if (customers.size > 1) {
            customers.sortBy { it.firstWord }
        }
        customers.forEachIndexed { index, customer ->
            // marks the first customer of each initial-letter group
            val isFlag = if (index != 0) {
                customer.firstWord[0] != customers[index - 1].firstWord[0]
            } else {
                true
            }

            val flag = Character.toUpperCase(customer.firstWord[0])
            customerInfoList.add(CustomerListItem(customer, flag, isFlag))
        }
        // The grouped items are filtered against the typed text s, and the result goes to the view
        // on the main thread.
        val searchCustomer = LocalGroupSearch.searchGroup(s, customerInfoList)
        ThreadUtil.runOnMainThread {
            view.searchCustomer(searchCustomer)
        }

    }
}
