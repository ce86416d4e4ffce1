package com.tallerel.packhub.locale

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.view.LayoutInflaterCompat
import com.tallerel.packhub.ui.AppFontFactory

/**
 * Bazowa activity stosująca zapisany język i motyw ([LocaleHelper.wrap] w [attachBaseContext])
 * oraz czcionki ([AppFontFactory] ustawiany w [onCreate] przed utworzeniem widoków).
 */
abstract class LocaleAwareActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        // Language and theme are read only when the activity is attached, so a saved change
        // applies to activities attached or recreated afterwards.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Factory można ustawić tylko raz.
        if (layoutInflater.factory2 == null) {
            LayoutInflaterCompat.setFactory2(layoutInflater, AppFontFactory)
        }
        super.onCreate(savedInstanceState)
    }
}
