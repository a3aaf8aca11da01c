/*
 * Shows one stored scan record, found by the id passed in the launching intent, and offers actions
 * suited to its type. loadContent loads the record from the DAO session and picks an icon, a
 * label, a content view and a list of ResultButton entries from the record's type string. It hands
 * that list to a grid RecyclerView whose adapter calls back into onButtonClick. onButtonClick
 * dispatches on the button type; for contact, phone and mail records it re-parses the stored
 * payload with ZXing's ResultParser before passing the fields to EmptyResultHandler, which is
 * registered in onResume and unregistered in onStop. Analytics event names come from the same type
 * string through parallel if/else chains.
 */
package com.dorrotra.camerascanner.qrcode.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.DividerItemDecoration
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorrotra.camerascanner.GlideApp
import com.dorrotra.camerascanner.MainApplication
import com.dorrotra.camerascanner.R
import com.dorrotra.camerascanner.analytics.Analytics
import com.dorrotra.camerascanner.analytics.AnalyticsParam
import com.dorrotra.camerascanner.qrcode.LanguageDialog
import com.dorrotra.camerascanner.qrcode.LanguageItem
import com.dorrotra.camerascanner.qrcode.SearchEngines
import com.dorrotra.camerascanner.qrcode.result.model.ResultRecord
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.android.clipboard.ClipboardInterface
import com.google.zxing.ScanResult
import com.renrazo.global.base.TitleBarActivity
import com.dorrotra.camerascanner.util.Logger
import com.renrazo.global.util.SearchHelper
import com.renrazo.global.util.TimeUtils
import com.dorrotra.camerascanner.util.ToastUtils

/**
 * Serves as both the MVP view and the button click listener: createView returns this instance, and
 * the grid adapter is given this instance as its listener.
 */
class NineScanResultActivity : TitleBarActivity<ResultMvp.ResultPresenter, ResultMvp.ResultView>(),
    ResultButtonAdapter.OnResultButtonClickListener, ResultMvp.ResultView {
    /**
     * Used only as the tag of the debug log in onButtonClick.
     */
    private val tag: String = javaClass.simpleName
    /**
     * Filled once in loadContent. Its order sets the order of the grid cells, and its size sets
     * the grid's span count.
     */
    private val resultButtons = ArrayList<ResultButton>()
    /**
     * Null until loadContent loads it, so every later read goes through a safe call.
     */
    private var scanRecord: ResultRecord? = null
    /**
     * Engine code that is put in front of the payload for product search. It is set in loadContent
     * when the saved engine name matches an engine, and again whenever the language picker reports
     * a choice.
     */
    var languageCode: String? = null
    /**
     * Parsed only for ADDRESSBOOK records. CallUp, AddContact and SendMail read it. It stays null
     * for other types, and also when the parser returns a result of a different class, because of
     * the as? cast.
     */
    private var addressBookResult: AddressBookParsedResult? = null
    /**
     * Default shared preferences, assigned in loadContent. The picker writes through it, so it is
     * null if the picker fires before loadContent has run.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Assigned in loadContent. The language picker reads it, so the picker must not open before
     * loadContent has run, because reading an unset lateinit throws.
     */
    private lateinit var languageList: MutableList<LanguageItem>
    /**
     * Starts as DEFAULT_SOURCE and is replaced from the FROM_KEY extra near the end of
     * loadContent, just before trackShow reports it.
     */
    private var fromSource = DEFAULT_SOURCE

    override fun createView(): ResultMvp.ResultView = this

    override fun createPresenter(): ResultMvp.ResultPresenter = ResultPresenterImpl()

    /**
     * Registration here pairs with unregister in onStop, so the handler is attached whenever the
     * screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        EmptyResultHandler.register(this@NineScanResultActivity)
    }

    override fun bindViews() {
        setTitle(R.string.scan_result_title)

        // setResult must come before finish so the result is delivered. trackRescan still works
        // after finish(), because finish only schedules the close and scanRecord stays set.
        findViewById<LinearLayout>(R.id.ll_rescan).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
            trackRescan()
        }
        findViewById<AppCompatTextView>(R.id.tv_language).setOnClickListener { showLanguagePicker() }
    }

    /**
     * Returns true for every title bar view, not only the back icon, so the base class never
     * handles these clicks itself.
     */
    override fun handleTitlebarClick(view: View): Boolean {
        if (view.id == R.id.iv_back) {
            onBackPressed()
            trackBack()
        }
        return true
    }

    /**
     * A missing intent or an id below zero closes the screen. The default of -1 means a missing
     * extra also fails. Id 0 passes, -1 fails.
     */
    override fun loadContent() {
        if (intent === null || intent.getLongExtra(ITEM_NUMBER_KEY, -1) < 0) {
            finish()
            return
        }
        val itemNumber = intent.getLongExtra(ITEM_NUMBER_KEY, -1)
        val context = this
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Falls back to "USA" when nothing is saved. The stored engine name is shown as the
        // language label.
        val customSearch = preferences?.getString("preferences_custom_product_search", "USA")
        findViewById<AppCompatTextView>(R.id.tv_language).text = customSearch

        languageList = mutableListOf()
        // Marks exactly the engines whose name equals the saved name. If none matches,
        // languageCode stays null and no item is selected.
        SearchEngines.engines.indices.forEach {
            val item = SearchEngines.engines[it]

            if (customSearch == item.name) {
                languageCode = item.code
                item.isSelected = true
            } else {
                item.isSelected = false
            }

            languageList.add(item)
        }

        // Without a record for this id the screen closes. The fields are used as follows: format
        // is the image source, text is the type name, remark is the scanned payload.
        scanRecord = MainApplication.getInstance().getDaoSession().scanResultDao.load(itemNumber)
        if (scanRecord == null) {
            finish()
            return
        }
        // Loads the image from the record's format field into the preview, with Glide caching both
        // the source and the decoded result on disk.
        GlideApp.with(this).asBitmap().load(scanRecord?.format)
            .apply(com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(findViewById<AppCompatImageView>(R.id.iv_qrcode))

        // Barcodes use the literal "OneD"; other records are compared against ZXing
        // ParsedResultType names. Any value that matches none of them, including null, falls into
        // the final text branch.
        val type = scanRecord?.text
        // Only barcodes get product search, and the language row is made visible only in this
        // branch, since the language only affects product search.
        if (type == "OneD") {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_bar_code)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.bar_code)
            showTextResult()
            resultButtons.add(ResultButton(ResultButtonType.WebSearch, R.drawable.icon_web, getString(R.string.web_search)))
            resultButtons.add(ResultButton(ResultButtonType.CommoditySearch, R.drawable.icon_commodity, getString(R.string.product_search)))
            resultButtons.add(ResultButton(ResultButtonType.Share, R.drawable.icon_share, getString(R.string.share)))
            findViewById<LinearLayout>(R.id.ll_language).visibility = View.VISIBLE

            // preferences was assigned just above, so the safe call yields a non-null Boolean and
            // the assertion holds. When the flag is set, the web search opens as soon as the
            // screen loads.
            if (preferences?.getBoolean("preferences_auto_open_web", false)!!) {
                SearchHelper.openWebSearch(context, scanRecord?.remark)
            }
        } else if (type == ParsedResultType.ADDRESSBOOK.name) {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_contact)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.contacts)
            val view = findViewById<ViewStub>(R.id.viewstub_contact).inflate()
            // Re-parses the raw payload to get the structured fields. Only the first name, phone
            // and email are shown; a null or empty list leaves that field as the layout defines
            // it.
            addressBookResult = ResultParser.parseResult(ScanResult(scanRecord?.remark).result) as? AddressBookParsedResult
            val names = addressBookResult?.names
            val phoneNumbers = addressBookResult?.phoneNumbers
            val emails = addressBookResult?.emails
            if (names != null && names.isNotEmpty())
                view.findViewById<TextView>(R.id.tv_name).text = names[0]
            if (phoneNumbers != null && phoneNumbers.isNotEmpty())
                view.findViewById<TextView>(R.id.tv_tel).text = phoneNumbers[0]
            if (emails != null && emails.isNotEmpty())
                view.findViewById<TextView>(R.id.tv_email).text = emails[0]

            // Long-pressing the contact card copies the whole raw payload, not the displayed
            // fields.
            view.setOnLongClickListener {
                copyResult()
                true
            }

            resultButtons.add(ResultButton(ResultButtonType.CallUp, R.drawable.icon_call, getString(R.string.call_up)))
            resultButtons.add(ResultButton(ResultButtonType.AddContact, R.drawable.icon_contact_man, getString(R.string.add_contact)))
            resultButtons.add(ResultButton(ResultButtonType.SendMail, R.drawable.icon_send_mail, getString(R.string.send_mail)))
            resultButtons.add(ResultButton(ResultButtonType.Share, R.drawable.icon_share, getString(R.string.share)))
        } else if (type == ParsedResultType.EMAIL_ADDRESS.name) {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_email)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.email)
            showTextResult()
            resultButtons.add(ResultButton(ResultButtonType.SendMail, R.drawable.icon_send_mail, getString(R.string.send_mail)))
            resultButtons.add(ResultButton(ResultButtonType.AddContact, R.drawable.icon_contact_man, getString(R.string.add_contact)))
            resultButtons.add(ResultButton(ResultButtonType.Share, R.drawable.icon_share, getString(R.string.share)))
        } else if (type == ParsedResultType.TEL.name) {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_contact)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.tel)
            showTextResult()
            resultButtons.add(ResultButton(ResultButtonType.CallUp, R.drawable.icon_call, getString(R.string.call_up)))
            resultButtons.add(ResultButton(ResultButtonType.AddContact, R.drawable.icon_contact_man, getString(R.string.add_contact)))
            resultButtons.add(ResultButton(ResultButtonType.Share, R.drawable.icon_share, getString(R.string.share)))
        } else if (type == ParsedResultType.URI.name) {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_link)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.link)
            showTextResult()
            resultButtons.add(ResultButton(ResultButtonType.WebSearch, R.drawable.icon_web, getString(R.string.web_search)))
            resultButtons.add(ResultButton(ResultButtonType.Share, R.drawable.icon_share, getString(R.string.share)))
        } else {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_txt)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.txt)
            showTextResult()
            resultButtons.add(ResultButton(ResultButtonType.WebSearch, R.drawable.icon_web, getString(R.string.web_search)))
            resultButtons.add(ResultButton(ResultButtonType.Share, R.drawable.icon_share, getString(R.string.share)))
        }

        // The assertion requires the stored record to have a time. The formatting itself is left
        // to TimeUtils.
        findViewById<AppCompatTextView>(R.id.tv_time).text = TimeUtils.formatTime(scanRecord?.time!!)

        // The span count equals the number of buttons, so all buttons sit in one row. A barcode
        // gives 3 columns, a contact 4, and a link or text record 2.
        findViewById<RecyclerView>(R.id.rv_function).layoutManager = GridLayoutManager(context, resultButtons.size)
        findViewById<RecyclerView>(R.id.rv_function).adapter = ResultButtonAdapter(context, resultButtons, this@NineScanResultActivity)
        findViewById<RecyclerView>(R.id.rv_function).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL))

        // Read after the view setup, but before trackShow, which is the first place it is used.
        fromSource = intent.getIntExtra(FROM_KEY, DEFAULT_SOURCE)

        trackShow()
    }

    /**
     * A ViewStub can be inflated only once; after that it is removed from the hierarchy. So this
     * must run at most once per screen, which holds because each branch of loadContent calls it
     * once at most.
     */
    private fun showTextResult() {
        // The result view scrolls internally, so long payloads stay inside the layout's box.
        val textView = findViewById<ViewStub>(R.id.viewstub_text).inflate().findViewById<TextView>(R.id.tv_result)
        textView.text = scanRecord?.remark
        textView.movementMethod = ScrollingMovementMethod.getInstance()
        textView.setOnLongClickListener {
            copyResult()
            true
        }
    }

    /**
     * Copies the raw payload, whatever the record type, and logs the copy event for that type.
     */
    private fun copyResult() {
        ToastUtils.show(this, getString(R.string.toast_copy_successful))
        ClipboardInterface.setText(scanRecord?.remark, this)
        trackCopy()
    }

    /**
     * The type string of the record, not of the button, picks the analytics event and how the
     * payload is parsed.
     */
    override fun onButtonClick(button: ResultButton, position: Int) {
        Logger.debug(tag, "onItemClick type=${scanRecord?.text}  buttonType=${button.type}")
        when (button.type) {
            // Search uses the raw payload. Events are logged only for barcode, URI and TEXT
            // records; other types fall through without an event.
            ResultButtonType.WebSearch -> {
                SearchHelper.openWebSearch(this, scanRecord?.remark)
                val type = scanRecord?.text
                if (type == "OneD") {
                    Analytics.getInstance().logEvent("barcodePage_webSearch_click")
                } else if (type == ParsedResultType.URI.name) {
                    Analytics.getInstance().logEvent("urlPage_webSearch_click")
                } else if (type == ParsedResultType.TEXT.name) {
                    Analytics.getInstance().logEvent("textPage_webSearch_click")
                }
            }
            ResultButtonType.CommoditySearch -> {
                // The language code is prefixed to the payload with no separator. Code "X" and
                // remark "123" give the query "X123". Without a matched engine the first (USA) is used.
                SearchHelper.openProductSearch(this, (languageCode ?: SearchEngines.engines[0].code) + scanRecord?.remark)
                // Only barcodes have this button, so only the barcode event is defined.
                val type = scanRecord?.text
                if (type == "OneD") {
                    Analytics.getInstance().logEvent("barcodePage_productSearch_click")
                }
            }
            // Shares the raw payload unchanged. Unlike web search, every type logs an event, with
            // text as the fallback.
            ResultButtonType.Share -> {
                EmptyResultHandler.shareText(scanRecord?.remark)
                val type = scanRecord?.text
                if (type == "OneD") {
                    Analytics.getInstance().logEvent("barcodePage_share_click")
                } else if (type == ParsedResultType.URI.name){
                    Analytics.getInstance().logEvent("urlPage_share_click")
                } else if (type == ParsedResultType.TEL.name) {
                    Analytics.getInstance().logEvent("telPage_share_click")
                } else if (type == ParsedResultType.ADDRESSBOOK.name) {
                    Analytics.getInstance().logEvent("contactPage_share_click")
                } else if (type == ParsedResultType.EMAIL_ADDRESS.name) {
                    Analytics.getInstance().logEvent("eMailPage_share_click")
                } else {
                    Analytics.getInstance().logEvent("textPage_share_click")
                }
            }
            // Contacts dial the first parsed number, or show a toast when there is none. Phone
            // records re-parse the payload; a failed cast passes a null number on to dialNumber.
            ResultButtonType.CallUp -> {
                val type = scanRecord?.text
                if (type == ParsedResultType.ADDRESSBOOK.name) {
                    if (addressBookResult != null && addressBookResult?.phoneNumbers != null && (addressBookResult?.phoneNumbers?.isNotEmpty() == true)) {
                        EmptyResultHandler.dialNumber(addressBookResult?.phoneNumbers!![0])
                        Analytics.getInstance().logEvent("contactPage_call_click")
                    } else
                        ToastUtils.show(this, R.string.empty_phone_number)
                } else if (type == ParsedResultType.TEL.name) {
                    EmptyResultHandler.dialNumber((ResultParser.parseResult(ScanResult(scanRecord?.remark).result) as? TelParsedResult)?.number)
                    Analytics.getInstance().logEvent("telPage_call_click")
                }
            }
            // Contacts pass names, phones and emails into their argument slots and null for the
            // other thirteen. Email and phone records re-parse the payload and add only the
            // addresses or the single number.
            ResultButtonType.AddContact -> {
                val type = scanRecord?.text
                if (type == ParsedResultType.ADDRESSBOOK.name) {
                    val names = addressBookResult?.names
                    val phoneNumbers = addressBookResult?.phoneNumbers
                    val emails = addressBookResult?.emails

                    EmptyResultHandler.addContact(names, null, null, phoneNumbers, null, emails,
                        null, null, null, null, null, null, null, null, null, null)
                    Analytics.getInstance().logEvent("contactPage_add_click")
                } else if (type == ParsedResultType.EMAIL_ADDRESS.name) {
                    EmptyResultHandler.addEmail((ResultParser.parseResult(ScanResult(scanRecord?.remark).result) as? EmailAddressParsedResult)?.tos, null)
                    Analytics.getInstance().logEvent("eMailPage_add_click")
                } else if (type == ParsedResultType.TEL.name) {
                    EmptyResultHandler.addPhone(arrayOf((ResultParser.parseResult(ScanResult(scanRecord?.remark).result) as? TelParsedResult)?.number), null)
                    Analytics.getInstance().logEvent("telPage_add_click")
                }
            }
            // For contacts the click event is logged before the email check, so it is recorded
            // even when the toast for a missing email is shown.
            ResultButtonType.SendMail -> {
                val type = scanRecord?.text
                if (type == ParsedResultType.ADDRESSBOOK.name) {
                    Analytics.getInstance().logEvent("contactPage_seed-eMail_click")
                    if (addressBookResult != null && addressBookResult?.emails != null && (addressBookResult?.emails?.isNotEmpty() == true)) {
                        EmptyResultHandler.sendEmail(addressBookResult?.emails, null, null, null, null)
                    } else
                        ToastUtils.show(this, R.string.empty_email)
                } else if (type == ParsedResultType.EMAIL_ADDRESS.name) {
                    // Sends to every "to" address found in the payload; a failed cast passes null.
                    EmptyResultHandler.sendEmail((ResultParser.parseResult(ScanResult(scanRecord?.remark).result) as? EmailAddressParsedResult)?.tos, null, null, null, null)
                    Analytics.getInstance().logEvent("eMailPage_seed-eMail_click")
                }
            }
        }
    }

    /**
     * Releases the handler registered in onResume, so actions started after the screen stops do
     * not reach it.
     */
    override fun onStop() {
        super.onStop()
        EmptyResultHandler.unregister()
    }

    /**
     * Logs the page view once per load, using the event name as both the event and the parameter
     * key, with fromSource as the value.
     */
    private fun trackShow() {
        val type = scanRecord?.text
        if (type == "OneD") {
            Analytics.getInstance().logEvent("barcodePage_show", AnalyticsParam("barcodePage_show", fromSource))
        } else if (type == ParsedResultType.URI.name) {
            Analytics.getInstance().logEvent("urlPage_show", AnalyticsParam("urlPage_show", fromSource))
        } else if (type == ParsedResultType.TEL.name) {
            Analytics.getInstance().logEvent("telPage_show", AnalyticsParam("telPage_show", fromSource))
        } else if (type == ParsedResultType.ADDRESSBOOK.name) {
            Analytics.getInstance().logEvent("contactPage_show", AnalyticsParam("contactPage_show", fromSource))
        } else if (type == ParsedResultType.EMAIL_ADDRESS.name) {
            Analytics.getInstance().logEvent("eMailPage_show", AnalyticsParam("eMailPage_show", fromSource))
        } else {
            Analytics.getInstance().logEvent("textPage_show", AnalyticsParam("textPage_show", fromSource))
        }
    }

    /**
     * Called after onBackPressed has started closing the screen; scanRecord is still readable at
     * that point.
     */
    private fun trackBack() {
        val type = scanRecord?.text
        if (type == "OneD") {
            Analytics.getInstance().logEvent("barcodePage_back_click")
        } else if (type == ParsedResultType.URI.name) {
            Analytics.getInstance().logEvent("urlPage_back_click")
        } else if (type == ParsedResultType.TEL.name) {
            Analytics.getInstance().logEvent("telPage_back_click")
        } else if (type == ParsedResultType.ADDRESSBOOK.name) {
            Analytics.getInstance().logEvent("contactPage_back_click")
        } else if (type == ParsedResultType.EMAIL_ADDRESS.name) {
            Analytics.getInstance().logEvent("eMailPage_back_click")
        } else {
            Analytics.getInstance().logEvent("textPage_back_click")
        }
    }

    /**
     * Same type-to-prefix mapping as trackShow, with rescan in place of show.
     */
    private fun trackRescan() {
        val type = scanRecord?.text
        if (type == "OneD") {
            Analytics.getInstance().logEvent("barcodePage_rescan_click")
        } else if (type == ParsedResultType.URI.name) {
            Analytics.getInstance().logEvent("urlPage_rescan_click")
        } else if (type == ParsedResultType.TEL.name) {
            Analytics.getInstance().logEvent("telPage_rescan_click")
        } else if (type == ParsedResultType.ADDRESSBOOK.name) {
            Analytics.getInstance().logEvent("contactPage_rescan_click")
        } else if (type == ParsedResultType.EMAIL_ADDRESS.name) {
            Analytics.getInstance().logEvent("eMailPage_rescan_click")
        } else {
            Analytics.getInstance().logEvent("textPage_rescan_click")
        }
    }

    /**
     * Reached only from copyResult, that is, from long-presses on the text result or the contact
     * card.
     */
    private fun trackCopy() {
        val type = scanRecord?.text
        if (type == "OneD") {
            Analytics.getInstance().logEvent("barcodePage_copy_click")
        } else if (type == ParsedResultType.URI.name) {
            Analytics.getInstance().logEvent("urlPage_copy_click")
        } else if (type == ParsedResultType.TEL.name) {
            Analytics.getInstance().logEvent("telPage_copy_click")
        } else if (type == ParsedResultType.ADDRESSBOOK.name) {
            Analytics.getInstance().logEvent("contactPage_copy_click")
        } else if (type == ParsedResultType.EMAIL_ADDRESS.name) {
            Analytics.getInstance().logEvent("eMailPage_copy_click")
        } else {
            Analytics.getInstance().logEvent("textPage_copy_click")
        }
    }

    /**
     * Opens a dialog over languageList. On selection it updates languageCode, the label, the saved
     * preference and the selection flags, so the choice holds on the next visit.
     */
    private fun showLanguagePicker() {
        val dialog = LanguageDialog(this)
        dialog.setListener(object : LanguageDialog.SelectionListener {
            override fun onItemSelected(position: Int, item: LanguageItem?) {
                // A null item clears languageCode, so product search falls back to the first
                // engine's code.
                languageCode = item?.code
                findViewById<AppCompatTextView>(R.id.tv_language).text = item?.name

                // The name, not the code, is saved, because loadContent matches the saved value
                // against engine names.
                preferences?.edit()?.putString("preferences_custom_product_search", item?.name)?.apply()

                // Sets isSelected only on the items whose name equals the chosen one. With unique
                // names, exactly one item is marked.
                languageList.indices.forEach { languageList[it].isSelected = item?.name == languageList[it].name }

                // Refreshes the button grid, not the dialog, so any buttons that depend on the
                // choice redraw.
                findViewById<RecyclerView>(R.id.rv_function).adapter?.notifyDataSetChanged()
            }
        })
        dialog.setLanguages(languageList)
        dialog.show()
    }

    override fun getLayoutId(): Int = R.layout.activity_scan_result

    /**
     * sourceQr and sourceText return the current values of DEFAULT_SOURCE and SOURCE_TEXT. Callers
     * pass them as fromSource so that analytics can tell how the screen was opened.
     */
    companion object {
        var DEFAULT_SOURCE = 1
        var SOURCE_TEXT = 2
        val sourceQr get() = DEFAULT_SOURCE
        val sourceText get() = SOURCE_TEXT

        /**
         * The same keys are used when writing in start and reading in loadContent; the id is a
         * Long, so it must be read with getLongExtra.
         */
        var ITEM_NUMBER_KEY: String = "ITEM_NUMBER"
        var FROM_KEY: String = "from"

        /**
         * Launches the screen with startActivity, passing the record id and the source code that
         * trackShow later reports.
         */
        fun start(context: Context, itemNumber: Long, fromSource: Int) {
            val intent = Intent(context, NineScanResultActivity::class.java)

            intent.putExtra(ITEM_NUMBER_KEY, itemNumber)
            intent.putExtra(FROM_KEY, fromSource)

            context.startActivity(intent)
        }
    }
}
