/*
 * Sets up the toolbar of each screen. An implementing class supplies the toolbar property and
 * calls the init method for its screen. That method sets a fixed title and the ic_back navigation
 * icon, and on some screens it also inflates an options menu. The methods share no state except
 * the toolbar and clear nothing already there. A later call that sets no title keeps the earlier
 * one, and calling a menu-inflating method twice adds its items again.
 */
package com.quavatro.goldassistant.util

import android.support.v7.widget.Toolbar
import com.quavatro.goldassistant.R

/**
 * No navigation click listener is set here, so the implementing class handles taps on the ic_back
 * icon and on any menu items itself.
 */
interface ToolBarManager {
    /**
     * Read on every init call, so it must return a toolbar that already exists in the
     * implementer's layout by the time the first init method runs.
     */
    val toolbar: Toolbar

    //设置界面
    fun initSettingToolBar(){
        toolbar.setTitle("设置")
        toolbar.setNavigationIcon(R.drawable.ic_back)
    }
    //新建客户界面
    fun initAddCustomerToolBar(){
        toolbar.setTitle("新建客户")
        toolbar.setNavigationIcon(R.drawable.ic_back)
    }
    //商品详情列表
    fun initCommodityDetailsToolBar(){
        toolbar.setTitle("商品详情")
        // The title is set outside the with block, which works the same as setting it inside; the
        // commodity items are appended to the current menu.
        with(toolbar){
            setNavigationIcon(R.drawable.ic_back)
            inflateMenu(R.menu.commodity)
        }
    }

    //新建仓库
    fun initNewWarehouseToolbar(){
        with(toolbar){
            // Only the icon is set here, so the toolbar keeps whatever title it already shows.
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    fun initVersionToolBar(){
        with(toolbar){
            setTitle("版本信息")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //订单详情
    fun initOrderDetailsToolBar(){
        with(toolbar){
            setTitle("订单详情")
            setNavigationIcon(R.drawable.ic_back)
            inflateMenu(R.menu.order_details)
        }
    }
    //采购详情
    fun initPaymentDetailToolBar(){
        with(toolbar){
            setTitle("采购详情")
            setNavigationIcon(R.drawable.ic_back)
            inflateMenu(R.menu.purchase_detail)
        }
    }
    //新增商品成功界面
    fun initIncreasedGoodsSuccessToolbar(){
        with(toolbar){
            setTitle("添加成功")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //仓库管理
    fun initWarehouseManagerToolbar(){
        with(toolbar){
            setTitle("仓库管理")
            setNavigationIcon(R.drawable.ic_back)
            inflateMenu(R.menu.add_warehouse)
        }
    }
    //搜索界面
    fun initSearchToolbar(){
        with(toolbar){
            setTitle("搜索")
            setNavigationIcon(R.drawable.ic_back)
            inflateMenu(R.menu.serach_bar)
        }
    }
    //修改用户信息
    fun initChangeUserMsgToolbar(){
        with(toolbar){
            setTitle("信息修改")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //续费服务界面
    fun initRenewalToolbar(){
        with(toolbar){
            setTitle("续费服务")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //新增商品界面
    fun initIncreasedGoodsToolBar(){
        with(toolbar){
            setTitle("新增商品")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //联系我们
    fun initContactUsToolbar(){
        with(toolbar){
            setTitle("联系我们")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //新增用户界面
    fun initNewUserToolbar(){
        with(toolbar){
            setTitle("新增用户")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //修改密码界面
    fun initChangePasswordToolbar(){
        with(toolbar){
            setTitle("修改密码")
            setNavigationIcon(R.drawable.ic_back)

        }
    }
    //库存盘点界面
    fun initInventoryToolbar(){
        with(toolbar){
            setTitle("库存盘点")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //应收货款界面
    fun initReceivablesToolBar(){
        with(toolbar){
            setTitle("确认收款")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //客户列表界面
    fun initCustomerListToolBar(){
        with(toolbar){
            // Sets no title, like initNewWarehouseToolbar, and adds customer_list_menu items to
            // the existing menu.
            setNavigationIcon(R.drawable.ic_back)
            inflateMenu(R.menu.customer_list_menu)
        }
    }
    //支付界面
    fun initPayToolbar(){
        with(toolbar){
            setTitle("支付")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //付款成功界面
    fun initPaymentuccessfulToolBar(){
        with(toolbar){
            setTitle("付款成功")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //收款成功界面
    fun initSuccessfulPaymentToolBar(){
        with(toolbar){
            setTitle("收款成功")
            setNavigationIcon(R.drawable.ic_back)
            // Inflates the same menu_order_manager resource as initOrderManagerToolBar, so both
            // screens start with the same menu items.
            inflateMenu(R.menu.menu_order_manager)
        }
    }
    //修改商品详情界面
    fun initChangeGoodsDetailToolbar(){
        with(toolbar){
            setTitle("修改商品")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //新开订单
    fun initNewOrderToolBar(){
        with(toolbar){
            setTitle("新开订单")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
    //订单管理界面
    fun initOrderManagerToolBar(){
        with(toolbar){
            setTitle("订单管理")
            setNavigationIcon(R.drawable.ic_back)
            // Shares its menu resource with initSuccessfulPaymentToolBar; changing
            // menu_order_manager affects both screens.
            inflateMenu(R.menu.menu_order_manager)
        }
    }

    //用户管理界面（成员列表）
    fun initUserManagermentToolbar(){
        with(toolbar){
            setTitle("用户管理")
            setNavigationIcon(R.drawable.ic_back)
            inflateMenu(R.menu.user_management)
        }
    }

    //盘点详情界面
    fun initInventoryDetailToolbar(){
        with(toolbar){
            setTitle("盘点详情")
            setNavigationIcon(R.drawable.ic_back)
            // The inventory_detail menu is inflated last, after the title and icon are set.
            inflateMenu(R.menu.inventory_detail)
        }
    }
    //盘点记录界面
    fun initInventoryRecordToolbar(){
        with(toolbar){
            setTitle("盘点记录")
            setNavigationIcon(R.drawable.ic_back)
        }
    }
}
