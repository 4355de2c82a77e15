/*
 * Exposes bank-card, withdrawal and credit requests as LiveData taken straight from
 * RetrofitHelper.service. One-shot methods start a request on each call; the list properties
 * instead use switchMap on the page value kept by ListVm, so each page emission issues a fresh
 * request, and a map stage then clears the refreshing, moreLoading and hasMore flags. Calls that
 * need the user id send -1 when AppData.user or its userid is null.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.AmountBean
import com.norrefen.livemall.entity.BankCardBean
import com.norrefen.livemall.entity.BankCardListBean
import com.norrefen.livemall.entity.shop.PaymentInfo
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

import java.util.ArrayList

class BankCardViewModel : ListVm() {


    /**
     * Each call makes a new request and a new LiveData; callers observe the result themselves.
     */
    fun bankCardList(): LiveData<ApiResponse<ArrayList<BankCardBean>>> =
        RetrofitHelper.service.bankCardList()

    /**
     * 线上银行提现
     */
    fun OnlineBankingWithdrawals(
        merId:Long?,
        type:String?,
        phone:String?,
        enc_bank_no:String?,
        enc_true_name:String?,
        bank_code:String?,
        amount:Double?,
        id_card:String?
        ):LiveData<ApiResponse<Any>> =
        RetrofitHelper.service.OnlineBankingWithdrawals(merId,type,phone,
            AppData.user?.userid?:-1,enc_bank_no,enc_true_name,bank_code,amount,id_card)

    /**
     * 转出积分
     */
    fun userToCredit(
        phone: String?,
        amount: Double?
    ):LiveData<ApiResponse<Any>> =
        RetrofitHelper.service.userToCredit(phone,amount)

    /**
     * The page value is not passed on, so every emission fetches the same full list; switchMap
     * stops following the previous request once a new one starts.
     */
    val messageList: LiveData<ApiResponse<ArrayList<BankCardListBean>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.bankListByUserId()
    }
    /**
     * The flags are cleared only while this mapped LiveData is observed; observing messageList
     * alone leaves them unchanged.
     */
    val messagePage: LiveData<ApiResponse<ArrayList<BankCardListBean>>> =
        Transformations.map(messageList) {

            refreshing.value = false
            moreLoading.value = false
            // The bank list is likewise treated as a single page.
            hasMore.value = false
            it
        }


    /***
     * 添加银行卡
     */
    fun addBankCard(
        bankCardNumber: String,
        name: String,
        opening: String,
        phone: String,
        id_card: String,
    ): LiveData<ApiResponse<Any>> =
        RetrofitHelper.service.addBankCard(
            AppData.user?.userid?:-1, bankCardNumber,
            name,
            opening,
            phone,
            id_card
        )

    /**
     * 银行卡列表
     */
    fun bankListByUserId(): LiveData<ApiResponse<ArrayList<BankCardListBean>>> =
        RetrofitHelper.service.bankListByUserId()

    /**
     * 删除银行卡
     * id
     */
    fun delBankById(
        id: String,
    ): LiveData<ApiResponse<Any>> =
        RetrofitHelper.service.delBankById(
             id,
        )

    /**
     * 用户修改银行卡
     */
    fun updBankByUserId(
        id: String,
        bankCardNumber: String,
        name: String,
        opening: String,
        phone: String,
        id_card: String,
    ): LiveData<ApiResponse<Any>> =
        RetrofitHelper.service.updBankByUserId(
            AppData.user?.userid?:-1,id,bankCardNumber,
            name,
            opening,
            phone,
            id_card
        )

    /**
     * 用户积分
     */
    fun userCredit(): LiveData<ApiResponse<AmountBean>> =
        RetrofitHelper.service.userCredit()

    /**
     * Same pattern as messageList, using the credit-list request.
     */
    val paymentInfoList: LiveData<ApiResponse<ArrayList<PaymentInfo>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.userListCredit()
    }
    val paymentInfoPage: LiveData<ApiResponse<ArrayList<PaymentInfo>>> =
        Transformations.map(paymentInfoList) {

            refreshing.value = false
            moreLoading.value = false
            // hasMore is always false here, so the list is treated as a single page and load-more
            // stops after the first response, since the request carries no page.
            hasMore.value = false
            it
        }

    /**
     * 用戶积分流水
     */
    val userCommissionLogList: LiveData<ApiResponse<ArrayList<AmountBean>>> = Transformations.switchMap(page) {
        // The log request also ignores the page value.
        RetrofitHelper.service.userCommissionLog()
    }
    val userCommissionLogPage: LiveData<ApiResponse<ArrayList<AmountBean>>> =
        Transformations.map(userCommissionLogList) {
            refreshing.value = false
            moreLoading.value = false
            // Same rule as the payment list: the unpaged log is treated as a single page.
            hasMore.value = false
            // The response is passed through unchanged, errors included, after the flags are
            // reset.
            it
        }

}
