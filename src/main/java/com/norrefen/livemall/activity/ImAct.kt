/*
 * Runs a one-to-one Tencent IM chat screen. It either talks to a store, reached from a good, merch
 * or order, or to a customer-service bot when the type extra is "service". onCreate builds the
 * title bar and notice area, registers the broadcast receiver and installs a custom-message
 * renderer. onResume moves the IM connection forward one step: it initialises the SDK, logs in, or
 * sets the chat target. The receiver reacts to login results and to auto or manual mode
 * broadcasts, appending bot replies fetched through ConsultVm. Intent extras are read through live
 * getters, so onNewIntent's setIntent changes every later read.
 */
package com.norrefen.livemall.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.ConsultAdapter
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Merch
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.entity.Shop
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.CommonUtils
import com.norrefen.livemall.util.IMUtil
import com.norrefen.livemall.util.LogUtil
import com.norrefen.livemall.viewmodel.ConsultVm
import kotlinx.android.synthetic.main.act_im.*
import kotlinx.android.synthetic.main.layout_titlebar.view.*
import org.jetbrains.anko.startActivity

class ImAct :ScopedActivity(){
    /**
     * Created on first use and scoped to this activity, so the same ViewModel instance survives
     * configuration changes.
     */
    private val vm:ConsultVm by lazy {
        ViewModelProvider(this).get(ConsultVm::class.java)
    }
    /**
     * Handles exactly the four actions added to the filter in onCreate; any other action reaching
     * it shows a generic error toast.
     */
    private val receiver = object :BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent!=null){
                when(intent.action){
                    "login_success"->setChatInfo()
                    "login_failed"->Toast.makeText(this@ImAct,"登录失败",Toast.LENGTH_SHORT).show()

                    "msg_type_auto"-> {
                        // Only the service chat gets the bot greeting; store chats just log.
                        if(type== SERVICE){
                            // Clears every message shown before adding the greeting. Locally built
                            // messages are marked as not self and sent successfully, so they
                            // render as incoming replies.
                            chat.adapter.getmDataSource().clear()
                            chat.adapter.getmDataSource().add(MessageInfoUtil.buildTextMessage("您好，请问有什么可以帮到您？如果未解决问题，可以输入\"人工客服\"").apply {
                                isSelf=false;status=MessageInfo.MSG_STATUS_SEND_SUCCESS;customInt=-1
                            })
                            chat.adapter.notifyDataSourceChanged(3,chat.adapter.itemCount)
                            // The consult list is stored as a JSON array, so the draw listener's
                            // first parse, into ArrayList<String>, succeeds for it. A new observer
                            // is attached on each such broadcast.
                            vm.consultList.observe(this@ImAct, ApiObserver { consults:List<String>->
                                chat.adapter.getmDataSource().add(MessageInfoUtil.buildCustomMessage(Gson().toJson(consults)).apply {
                                    isSelf=false;status=MessageInfo.MSG_STATUS_SEND_SUCCESS;customInt=-1
                                })
                                chat.adapter.notifyDataSourceChanged(3,chat.adapter.itemCount)

                            })
                        }else
                            LogUtil.d("not service")
                    }
                    "msg_type_manual"->{
                        chat.noticeLayout.content.text="已为您转入人工客服"
                        chat.noticeLayout.contentExtra.visibility= View.GONE
                        chat.noticeLayout.visibility= View.VISIBLE
                        // The manual-mode notice hides itself after 3000 ms.
                        chat.postDelayed({chat.noticeLayout.visibility=View.GONE},3000)
                    }
                    else->Toast.makeText(this@ImAct,"unknown error",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    /**
     * These getters re-read the current intent on every access and return null when the extra is
     * absent.
     */
    private val type:String? get() = intent.getStringExtra(TYPE)
    private val good: Good? get() = intent.getParcelableExtra(GOOD)
    private val merch: Merch? get() = intent.getParcelableExtra(MERCH)
    private val order: Order? get() = intent.getParcelableExtra(ORDER)
    /**
     * Read with a literal key rather than a companion constant; it is used only as the last
     * fallback id in setChatInfo.
     */
    private val officalId:String? get() = intent.getStringExtra("offical")
    private val thumbing:String? get() =  intent.getStringExtra(THUMBING)

    companion object{
        const val TYPE = "type"
        const val GOOD = "good"
        const val ORDER = "order"
        const val MERCH = "merch"
        const val SERVICE = "service"
        const val THUMBING = "thumbing"
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, done before super.onDestroy.
        unregisterReceiver(receiver)

        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_im)
        val filter = IntentFilter()
        filter.addAction("login_success")
        filter.addAction("login_failed")
        filter.addAction("msg_type_auto")
        filter.addAction("msg_type_manual")
        CommonUtils.registerAppReceiver(this,receiver,filter)

        chat.titleBar.removeAllViews()
        val title = layoutInflater.inflate(R.layout.layout_titlebar,chat.titleBar,false)
        title.layoutParams.height= ViewGroup.LayoutParams.MATCH_PARENT
        // The store name falls back from good.storename to merch.store_name to order.store_name,
        // and is null if none is set.
        title.title.text = if(type== SERVICE) "我的客服"
        else good?.storename?:merch?.store_name?:order?.store_name
        title.back.setOnClickListener { finish() }
        title.operate2.apply {
            if(type!= SERVICE){
                visibility= View.VISIBLE
                setOnClickListener {
                    // The Shop id falls back to -1 when no source gives a merchant id. For
                    // example, opened from an order with merchid 42 and no good or merch, this
                    // yields Shop(42, ...).
                    startActivity<ShopAct>(
                        "shop" to Shop(good?.merchid?:merch?.id?:order?.merchid?:-1L,
                            store_name = good?.store_name?:good?.storename?:merch?.store_name?:order?.store_name)
                    )
                }
            }
        }
        title.iv.apply {
            // Only for store chats is this icon hidden and given a placeholder toast; in the
            // service chat it is left untouched.
            if(type!= SERVICE){
                visibility= View.GONE
                setOnClickListener {
                    Toast.makeText(this@ImAct,"正在开发中...",Toast.LENGTH_SHORT).show()
                }
            }
        }

        chat.titleBar.addView(title)

        // GOOD pins a product card; ORDER and MERCH add nothing. Any other type, including SERVICE
        // and a missing type, calls setChatStart(false) and shows the robot notice for 3 seconds.
        when(type){
            GOOD-> showInfo()
            ORDER->{}
            MERCH->{}
            else->{
                chat.inputLayout.setChatStart(false)
                chat.noticeLayout.content.text="机器人为您服务"
                chat.noticeLayout.contentExtra.visibility= View.GONE
                chat.noticeLayout.visibility= View.VISIBLE
                chat.postDelayed({chat.noticeLayout.visibility=View.GONE},3000)
            }
        }

        chat.initDefault()
        // A custom message holds either a list of consult questions or a good card
        chat.messageLayout.setOnCustomMessageDrawListener { viewHolder, message ->
            val ret :List<String>? = try {
                // The payload is parsed twice, first as a string list and then as a Good. A JSON
                // object fails the list parse and a JSON array fails the Good parse, each yielding
                // null through the catch.
                Gson().fromJson(String(message.timMessage.customElem.data), object :TypeToken<ArrayList<String>>(){}.type)
            }catch (e:Exception){
                null
            }


            val good: Good? = try {
                Gson().fromJson(String(message.timMessage.customElem.data),Good::class.java)
            }catch (e:Exception){
                null
            }


            // A list wins over a good. When the list parse fails, the good card is inflated even
            // if good is also null.
            val view = if(ret != null){
                layoutInflater.inflate(R.layout.layout_im_auto,chat.messageLayout as ViewGroup,false).apply {
                    this.findViewById<RecyclerView>(R.id.rv).apply {
                        layoutManager= LinearLayoutManager(this@ImAct)
                        val adapter = ConsultAdapter()
                        adapter.setList(ret)
                        // Tapping a question fetches its answer and appends it as an incoming text
                        // message.
                        adapter.setOnItemClickListener { _, _, i ->
                            vm.getConsultDetail(adapter.data.get(i)).observe(this@ImAct,ApiObserver { data:String->
                                chat.adapter.getmDataSource().add(MessageInfoUtil.buildTextMessage(data).apply {
                                    isSelf=false;status=MessageInfo.MSG_STATUS_SEND_SUCCESS;customInt=-1
                                })
                                chat.adapter.notifyDataSourceChanged(3,chat.adapter.itemCount)
                            })
                        }
                        this.adapter=adapter
                    }
                }
            }else{
                layoutInflater.inflate(R.layout.layout_im_custom,chat.messageLayout as ViewGroup,false).apply {
                    Glide.with(this.context)
                        .load(good?.goodimg)
                        .placeholder(R.mipmap.ic_good_default)
                        .centerCrop()
                        .into(this.findViewById<ImageView>(R.id.iv))
                    this.findViewById<TextView>(R.id.name).text=good?.name
                    // showInfo sends a JSON object whose keys, name, price and goodimg, are the
                    // names read here.
                    this.findViewById<TextView>(R.id.price).text="￥${ good?.price}"
                }
            }

            viewHolder.addMessageContentView(view)

        }
    }

    override fun onResume() {
        super.onResume()
        // Advances one stage per resume: connect, then log in, then set chat info. The
        // login_success broadcast also calls setChatInfo, so a fresh login reaches the chat
        // without another resume.
        if(!NetWorkUtils.sIMSDKConnected) IMUtil.initIM(applicationContext)
        else if(V2TIMManager.getInstance().loginStatus== V2TIMManager.V2TIM_STATUS_LOGOUT) IMUtil.login(this)
        else if(chat.chatInfo==null) setChatInfo()

    }

    internal fun setChatInfo(){
        chat.setChatInfo(ChatInfo().apply {
            this.type= V2TIMConversation.V2TIM_C2C
            // The peer id tries good.imid, merch.imid, order.merchimid, then order.merchid as
            // text, then the "offical" extra. For an order with merchimid null and merchid 42, the
            // id is "42".
            this.id=good?.imid?:merch?.imid?:order?.merchimid?:order?.merchid?.toString()?:officalId
            // The chat name falls back to "管理员" when no store name is present.
            this.chatName=good?.store_name?:good?.storename?:merch?.store_name?:order?.store_name?:"管理员"
        })
    }

    /**
     * Called only when type is GOOD, and assumes a good extra exists; the !! reads throw
     * otherwise.
     */
    private fun showInfo(){
        chat.noticeLayout.removeAllViews()
        chat.noticeLayout.addView(layoutInflater.inflate(R.layout.layout_im_good,chat.noticeLayout as ViewGroup,false).apply {
            Glide.with(this)
                .load(this@ImAct.thumbing)
                .placeholder(R.mipmap.ic_good_default)
                .centerCrop()
                .into(this.findViewById<ImageView>(R.id.iv))
            this.findViewById<TextView>(R.id.name).text=good!!.name
            this.findViewById<TextView>(R.id.price).text="￥${ good!!.price.toString()}"
            this.findViewById<Button>(R.id.btn).setOnClickListener {
                // Sends the product as a custom JSON message, using the thumbing extra as its
                // image, so the draw listener renders it as a good card.
                val buffer=StringBuffer().append(Gson().toJson(mapOf("name" to "${good!!.name}",
                    "price" to "${good!!.price}",
                    "goodimg" to "${this@ImAct.thumbing}")))

                val info = MessageInfoUtil.buildCustomMessage(buffer.toString())
                chat.sendMessage (info,false)

            }
        })
        // Keeps the card pinned, unlike the notices elsewhere, which hide after 3 seconds.
        chat.noticeLayout.alwaysShow(true)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent the getters would keep reading the original extras. The chat target
        // itself is not reset here.
        setIntent(intent)
        if(type== GOOD) showInfo()
    }
}
