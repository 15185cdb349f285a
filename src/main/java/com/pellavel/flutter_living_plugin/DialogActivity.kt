/*
 * Shows a read-only dialog built from a JSON extra and replies to Flutter when the user taps sure
 * or cancel. onCreate binds the views and then parses the launching intent, and onNewIntent parses
 * each later intent so a reused activity shows the newest content. processIntent keeps the outer
 * map in payload, which onClick later reads to build its reply, and passes the nested "data" JSON
 * to renderDialog. renderDialog picks a layout from "type": a one-answer list, a many-answer list,
 * or a plain message. DialogItemAdapter ticks each row whose id is among the answer ids.
 */
package com.pellavel.flutter_living_plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Shows a dialog described by the JSON in the "interactionMsg" extra. Sure or cancel is reported
 * over LivingFlutterPlugin.channel, and then the activity finishes.
 */
class DialogActivity : Activity(), View.OnClickListener {
    /**
     * Replaced by every parsed intent and read by onClick for "data" and "organizerId", so a reply
     * always refers to the latest intent; empty until one is parsed.
     */
    private var payload: Map<String, Any?> = HashMap()

    // 通信框布局
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView
    /**
     * Visible only for types 0 and 1; the message view is used otherwise.
     */
    private lateinit var listView: ListView

    companion object {
        /**
         * When Gson parses into Map<String, Any>, JSON numbers come back as Double, which is why
         * type and ids are cast to Double before toInt.
         */
        private val gson = Gson()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        Log.e(Companion.javaClass.name, "onCreate")
        setContentView(R.layout.activity_dialog)
        // Views are bound before the intent is read because renderDialog writes to these lateinit
        // fields.
        bindViews()
        readIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.e(Companion.javaClass.name, "onNewIntent")
        // The new intent is passed directly because getIntent() keeps returning the first one
        // unless setIntent is called.
        processIntent(intent)
    }

    private fun bindViews() {
        val dialogLayout =
            findViewById<View>(R.id.dialog_layout) as RelativeLayout
        titleView = findViewById<View>(R.id.dialog_title) as TextView
        messageView = findViewById<View>(R.id.dialog_message) as TextView
        listView = findViewById<View>(R.id.dialog_list) as ListView
        findViewById<TextView>(R.id.dialog_sure)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_cancel)!!.setOnClickListener(this)
        // Background taps also reach onClick but match neither sure nor cancel, so the dialog
        // stays open.
        dialogLayout.setOnClickListener(this)
    }

    private fun readIntent() {
        processIntent(intent)
    }

    private fun processIntent(intent: Intent?) {
        if (intent != null) {
            val interactionJson = intent.getStringExtra("interactionMsg")
            // A missing extra gives a null string, Gson returns null for it, and the empty map
            // fallback then takes the early return below.
            payload = gson.fromJson(
                interactionJson,
                object : TypeToken<Map<String?, Any?>?>() {}.type
            ) ?: HashMap()
            // payload is already replaced here, so a later tap replies with this intent's data
            // even though nothing new was drawn.
            if (payload["data"] == null) {
                Log.e("DialogActivity", "sdk调用  _map data is  null")
                return
            }
            // The nested value is turned back into a string and parsed again in renderDialog.
            val dialogJson = payload["data"].toString()
            renderDialog(dialogJson)
        }
    }

    private fun renderDialog(json: String?) {
        if (json == null || json.isEmpty()) {
            return
        }
        val dialog = gson.fromJson<Map<String, Any>>(
            json,
            object : TypeToken<Map<String?, Any?>?>() {}.type
        )
        titleView.setText(dialog["title"].toString())
        // A JSON value of 1 arrives as 1.0 and becomes 1.
        val type = (dialog["type"] as Double).toInt()
        Log.e("DialogActivity", "sdk调用 getDialog type ------- $type")
        when (type) {
            0 -> {
                // For type 0, answer holds one id as a string, so "3" becomes the list [3] and at
                // most one row is ticked.
                val singleAnswerId = (dialog["answer"] as String).toInt()
                messageView.visibility = View.GONE
                // The list is shown before content is checked, so it stays visible but empty when
                // content is missing.
                listView.visibility = View.VISIBLE
                if (dialog["content"] == null) {
                    return
                }
                Log.e("TAG", "getDialog " + dialog["content"])
                val singleAnswerIdList = ArrayList<Int>()
                singleAnswerIdList.add(singleAnswerId)
                val content =
                    gson.fromJson<List<Map<String, Any>>>(
                        dialog["content"].toString(),
                        object : TypeToken<ArrayList<Map<String?, Any?>?>?>() {}.type
                    )
                listView.adapter = DialogItemAdapter(this, content, singleAnswerIdList)
            }
            1 -> {
                // For type 1, answer is an array of objects, e.g. [{"id":2},{"id":5}], which the
                // loop below turns into [2, 5].
                val answer: List<Map<String, Any>> = gson.fromJson(
                    dialog["answer"].toString(),
                    object : TypeToken<ArrayList<Map<String?, Any?>?>?>() {}.type
                )
                messageView.visibility = View.GONE
                listView.visibility = View.VISIBLE
                if (dialog["content"] == null) {
                    return
                }
                Log.e("TAG", "getDialog " + dialog["content"])
                val content =
                    gson.fromJson<List<Map<String, Any>>>(
                        dialog["content"].toString(),
                        object : TypeToken<ArrayList<Map<String?, Any?>?>?>() {}.type
                    )
                val answerIdList = ArrayList<Int>()
                for (chosen in answer) {
                    answerIdList.add((chosen["id"] as Double).toInt())
                }
                Log.e("TAG", "answerIds $answerIdList")
                listView.adapter = DialogItemAdapter(this, content, answerIdList)
            }
            else -> {
                messageView.visibility = View.VISIBLE
                listView.visibility = View.GONE
                val message = dialog["answer"]
                listView.visibility = View.GONE
                // Double quotes are stripped, so an answer of "Yes" in quotes shows as Yes.
                messageView.text = message.toString().replace("\"", "")
            }
        }
    }

    override fun onClick(v: View?) {
        // Both buttons send the same map: the payload's data and its organizerId under the key
        // sendId.
        val reply: MutableMap<String, Any?> = HashMap()
        reply["data"] = payload["data"]
        reply["sendId"] = payload["organizerId"]
        if ((v != null) and (v?.id == R.id.dialog_sure)) {
            // The activity finishes only after the reply is sent, whichever button was tapped.
            LivingFlutterPlugin.channel.invokeMethod("sure", reply)
            finish()
        } else if (v != null && v.id == R.id.dialog_cancel) {
            LivingFlutterPlugin.channel.invokeMethod("cancel", reply)
            finish()
        } else if (v != null && v.id == R.id.dialog_layout) {
        }
    }

    inner class DialogItemAdapter(
        private val context: Context,
        private val dataList: List<Map<String, Any>>,
        private val selectedIds: List<Int>
    ) : BaseAdapter() {
        inner class ViewHolder {
            var checkBox: CheckBox? = null
            var textView: TextView? = null
        }

        override fun getCount(): Int {
            return dataList.size
        }

        override fun getItem(position: Int): Map<String, Any> {
            return dataList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            var view = convertView
            val holder: ViewHolder
            // Holder pattern: child views are looked up once per inflated row and stored in its
            // tag for reuse.
            if (convertView == null) {
                holder = ViewHolder()
                view = View.inflate(context, R.layout.dialog_item, null)
                holder.checkBox = view
                    .findViewById<View>(R.id.dialog_item_check) as CheckBox?
                holder.textView = view
                    .findViewById<View>(R.id.dialog_item_text) as TextView?
                view.tag = holder
            } else {
                holder = view!!.tag as ViewHolder
            }
            if (holder.textView != null) {
                holder.textView!!.text = getItem(position)["choiceText"].toString()
            }
            if (holder.checkBox != null) {
                // The box is set on every bind, ticked or not, so a recycled row never keeps an
                // old tick; id 5.0 becomes 5 and is ticked when the list is [2, 5].
                holder.checkBox!!.isChecked =
                    selectedIds.contains((getItem(position)["id"] as Double).toInt())
            }
            return view!!
        }
    }
}
