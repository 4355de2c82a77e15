/*
 * Shows an introduction screen for opening a shop and fills it from two data streams supplied by
 * OpenShopVm. onCreate sets the layout, wires the back and open-now buttons, then calls subscribe,
 * which observes the open-info and category LiveData through ApiObserver callbacks. The open-info
 * callback fills six fixed label cells, builds one round badge per character of two title strings,
 * renders an HTML block and inflates three training rows. The category callback sets up a
 * four-column grid for the recruit list.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.RecruitAdapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.OpenShopVm
import com.norrefen.livemall.widget.GridItemDecoration
import kotlinx.android.synthetic.main.act_shop_open.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

class ShopOpenAct: ScopedActivity() {

    /**
     * Created lazily on first access and scoped to this activity by ViewModelProvider, so the same
     * view model is returned across configuration changes.
     */
    private val vm by lazy { ViewModelProvider(this).get(OpenShopVm::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_shop_open)


        subject.text = getString(R.string.shop_open)
        back.setOnClickListener {
            finish()
        }

        // Finishing right after starting ShopInfoAct removes this screen from the back stack, so
        // going back from ShopInfoAct skips it.
        opennow.setOnClickListener {
            startActivity<ShopInfoAct>()
            finish()
        }

        // Must run after setContentView, because both observer callbacks write to the synthetic
        // views of act_shop_open.
        subscribe()
    }

    override fun subscribe(){
        vm.getOpenInfo().observe(this, ApiObserver {
            toptitle.text = it.title
            subtitle.text = it.subtitle
            content.text = it.content

            // Each label container is read by child index: child 0 must be an ImageView and
            // children 1 and 2 TextViews, otherwise the casts throw ClassCastException. Glide
            // shows ic_good_default until labelpic1 loads and scales the image with centerInside.
            label1.apply {
                Glide.with(this@ShopOpenAct)
                        .load(it.labelpic1)
                        .placeholder(R.mipmap.ic_good_default)
                        .centerInside()
                        .into(getChildAt(0) as ImageView)
                (getChildAt(1) as TextView).text = it.label1
                (getChildAt(2) as TextView).text = it.sublabel1
            }

            label2.apply {
                Glide.with(this@ShopOpenAct)
                        .load(it.labelpic2)
                        .placeholder(R.mipmap.ic_good_default)
                        .centerInside()
                        .into(getChildAt(0) as ImageView)
                (getChildAt(1) as TextView).text = it.label2
                (getChildAt(2) as TextView).text = it.sublabel2
            }

            label3.apply {
                Glide.with(this@ShopOpenAct)
                        .load(it.labelpic3)
                        .placeholder(R.mipmap.ic_good_default)
                        .centerInside()
                        .into(getChildAt(0) as ImageView)
                (getChildAt(1) as TextView).text = it.label3
                (getChildAt(2) as TextView).text = it.sublabel3
            }

            label4.apply {
                Glide.with(this@ShopOpenAct)
                        .load(it.labelpic4)
                        .placeholder(R.mipmap.ic_good_default)
                        .centerInside()
                        .into(getChildAt(0) as ImageView)
                (getChildAt(1) as TextView).text = it.label4
                (getChildAt(2) as TextView).text = it.sublabel4
            }

            label5.apply {
                Glide.with(this@ShopOpenAct)
                        .load(it.labelpic5)
                        .placeholder(R.mipmap.ic_good_default)
                        .centerInside()
                        .into(getChildAt(0) as ImageView)
                (getChildAt(1) as TextView).text = it.label5
                (getChildAt(2) as TextView).text = it.sublabel5
            }

            label6.apply {
                Glide.with(this@ShopOpenAct)
                        .load(it.labelpic6)
                        .placeholder(R.mipmap.ic_good_default)
                        .centerInside()
                        .into(getChildAt(0) as ImageView)
                (getChildAt(1) as TextView).text = it.label6
                (getChildAt(2) as TextView).text = it.sublabel6
            }

            // Iterates the title string character by character, adding one 24 dp green dot with a
            // white letter per character; for example a four-character title adds four dots in a
            // row.
            for (ch in it.modeltitle1) {
                modeltitle1.addView(TextView(this).apply {
                    // dip converts density-independent units to pixels, so 24 becomes 48 px on a
                    // screen with density 2.0.
                    layoutParams = LinearLayout.LayoutParams(dip(24), dip(24))
                    background = getDrawable(R.drawable.ic_dot_green)
                    gravity = Gravity.CENTER
                    text = ch.toString()
                    setTextColor(Color.WHITE)
                    textSize = 14f
                }
                )
            }
            // HtmlHttpImageGetter fetches images referenced in the HTML over HTTP and draws them
            // inside modelcontent1.
            modelcontent1.setHtml(
                it.modelcontent1,
                HtmlHttpImageGetter(modelcontent1)
            )

            for (ch in it.modeltitle2) {
                modeltitle2.addView(TextView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(dip(24), dip(24))
                    background = getDrawable(R.drawable.ic_dot_green)
                    gravity = Gravity.CENTER
                    text = ch.toString()
                    setTextColor(Color.WHITE)
                    textSize = 14f
                }
                )
            }

            // Inflating with the parent but attachToRoot false gives the row layout params from
            // modelcontent2 while leaving the attaching to addView; inflating with attachToRoot
            // true and then calling addView would throw because the row would already have a
            // parent. The three blocks differ only in which modellabel, modelsublabel and
            // modellabelpic fields they read.
            modelcontent2.addView(layoutInflater.inflate(R.layout.layout_open_train, modelcontent2, false).apply {
                findViewById<TextView>(R.id.main).text = it.modellabel1
                findViewById<TextView>(R.id.sub).text = it.modelsublabel1
                Glide.with(this@ShopOpenAct)
                    .load(it.modellabelpic1)
                    .placeholder(R.mipmap.ic_good_default)
                    .centerInside()
                    .into(findViewById<ImageView>(R.id.iv))
            })

            modelcontent2.addView(layoutInflater.inflate(R.layout.layout_open_train, modelcontent2, false).apply {
                findViewById<TextView>(R.id.main).text = it.modellabel2
                findViewById<TextView>(R.id.sub).text = it.modelsublabel2
                Glide.with(this@ShopOpenAct)
                    .load(it.modellabelpic2)
                    .placeholder(R.mipmap.ic_good_default)
                    .centerInside()
                    .into(findViewById<ImageView>(R.id.iv))
            })

            modelcontent2.addView(layoutInflater.inflate(R.layout.layout_open_train, modelcontent2, false).apply {
                findViewById<TextView>(R.id.main).text = it.modellabel3
                findViewById<TextView>(R.id.sub).text = it.modelsublabel3
                Glide.with(this@ShopOpenAct)
                    .load(it.modellabelpic3)
                    .placeholder(R.mipmap.ic_good_default)
                    .centerInside()
                    .into(findViewById<ImageView>(R.id.iv))
            })
        })

        vm.getCategory().observe(this, ApiObserver {
            // Four spans per row, so for example ten categories lay out as rows of 4, 4 and 2.
            recruit.layoutManager = GridLayoutManager(this, 4)
            // Adds spacing sized 32 dp between grid cells through GridItemDecoration's builder.
            recruit.addItemDecoration(
                GridItemDecoration.Builder(this)
                    .size(dip(32))
                    .build()
            )
            // A fresh RecruitAdapter is created for each emission and filled with the received
            // list through setList.
            recruit.adapter = RecruitAdapter().apply {
                setList(it)
            }

        })
    }

}
