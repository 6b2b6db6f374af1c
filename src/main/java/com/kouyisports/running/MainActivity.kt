/*
 * Flutter host activity that registers the native method channels once the engine is configured.
 * NativeCallHandler serves three channels, and its mode argument (0, 1 or 2) picks which one.
 */
package com.kouyisports.running

import app.update.AppUpdater
import app.update.NativeCallHandler
import app.update.WebDialog
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    /** The web dialog that is showing, if any; one at a time. */
    @JvmField var webDialog: WebDialog? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // Built for its effect on the messenger; no reference to it is kept here.
        AppUpdater(this, messenger)
        MethodChannel(messenger, "r211/privacy_consent").setMethodCallHandler(NativeCallHandler(this, 0))
        MethodChannel(messenger, "r211/web_dialog").setMethodCallHandler(NativeCallHandler(this, 1))
        MethodChannel(messenger, "r211/app_info").setMethodCallHandler(NativeCallHandler(this, 2))
    }
}
