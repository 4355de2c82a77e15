/*
 * Shows the splash layout, waits about three seconds in the activity's lifecycle scope, then
 * either opens MainAct directly or, while the stored showguide flag is still true, shows an
 * agreement dialog whose listener decides whether to continue or close.
 */
package com.norrefen.livemall.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.norrefen.livemall.R
import com.norrefen.livemall.widget.MessageAggrementDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class SplashAct:AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shared=getSharedPreferences("setting", Context.MODE_PRIVATE)
        // Defaults to true, so a first launch with no stored value always takes the dialog path.
        val showGuide=shared.getBoolean("showguide",true)

        setContentView(R.layout.act_splash)
        onclick=object :MessageAggrementDialog.OnClickListener{
            override fun onConfirmClick() {
                val shared=getSharedPreferences("setting", Context.MODE_PRIVATE)
                // Storing false only on confirm means a cancelled launch shows the dialog again
                // next time.
                shared.edit().putBoolean("showguide",false).apply()
                startActivity<MainAct>()
                finish()
            }
            override fun onCancelClick() {
                finish()
            }

        }
        // lifecycleScope cancels this coroutine if the activity is destroyed during the wait, so
        // no navigation happens after that.
        lifecycleScope.launch {
            // Stay on the splash screen for three seconds
            for (i in 0 until 3){
                delay(1000)
            }
            if (showGuide){
                val dialog=MessageAggrementDialog(this@SplashAct)
                // onclick was assigned above before the coroutine started, so it is already set
                // when passed here.
                dialog.show("隐私保护政策",onclick)
            }else {
                startActivity<MainAct>()
                finish()
            }
        }

    }
    var onclick:MessageAggrementDialog.OnClickListener? = null
}
