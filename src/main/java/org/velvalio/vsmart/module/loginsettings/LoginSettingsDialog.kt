/*
 * Builds a non-cancelable settings dialog where a school code is typed and the domain, API and
 * book service URLs are derived from it into editable fields. Typing in the school code field or
 * picking a service type in the spinner rebuilds all three URLs. An advanced section can be
 * toggled, and each toggle or show call resizes the scroll container to the screen. The buttons
 * only forward to LoginSettingsListener, while callers read results through the URL getters and
 * schoolCodeSettings, which fall back to string resources when a field is empty.
 */
package org.velvalio.vsmart.module.loginsettings

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import org.velvalio.vibereader.model.VibeDialog
import org.velvalio.vibereader.model.VibeFont
import org.velvalio.vsmart.R
import org.velvalio.vsmart.view.TextSpinnerAdapter

class LoginSettingsDialog(val mContext: Context, val mListener: LoginSettingsListener?) {
    private var schoolCodeEditText: EditText? = null
    private var apiServiceSpinner: Spinner? = null
    /**
     * The three domainPart pieces are joined around the lowercased school code to form every
     * derived URL.
     */
    private val domainPart1: String = "https://"
    private val domainPart2: String = ".oauth"
    private val domainPart3: String = ".portal.example"
    private var advancedSettingsLayout: LinearLayout? = null
    private var mVibeDialog: VibeDialog? = null
    private var scrollContainer: ScrollView? = null

    /**
     * The whole view tree and dialog are built at construction, so the show, reset and getter
     * methods can run at any time after this.
     */
    init {
        setup()
    }


    private fun setup() {
        scrollContainer = ScrollView(mContext)

        // The inflated body is wrapped in a ScrollView so its content can scroll when
        // adjustDialogSize caps the container's height.
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val body = inflater.inflate(R.layout.login_settings_dialog, null)
        scrollContainer?.addView(body)
        val tvMessage = body.findViewById<View>(R.id.tvLoginSettingsMessage) as TextView
        val tvDomainUrl = body.findViewById<View>(R.id.dialog_lbl_domain_url) as TextView
        val tvApiUrl = body.findViewById<View>(R.id.dialog_lbl_api_url) as TextView
        val tvBookUrl = body.findViewById<View>(R.id.dialog_lbl_api_book) as TextView
        val tvApiServiceType = body.findViewById<View>(R.id.tvApiServiceType) as TextView
        val etDomain = body.findViewById<View>(R.id.dialog_box_domain_url) as EditText
        val etApiUrl = body.findViewById<View>(R.id.dialog_box_api_url) as EditText
        val etBookUrl = body.findViewById<View>(R.id.dialog_box_api_book) as EditText


        tvMessage.typeface = VibeFont.getBoldTypeFace(mContext)
        tvDomainUrl.typeface = VibeFont.getBoldTypeFace(mContext)
        tvApiUrl.typeface = VibeFont.getBoldTypeFace(mContext)
        tvBookUrl.typeface = VibeFont.getBoldTypeFace(mContext)
        tvApiServiceType.typeface = VibeFont.getBoldTypeFace(mContext)
        etDomain.typeface = VibeFont.getNormalTypeFace(mContext)
        etApiUrl.typeface = VibeFont.getNormalTypeFace(mContext)
        etBookUrl.typeface = VibeFont.getNormalTypeFace(mContext)

        schoolCodeEditText = body.findViewById(R.id.etSchoolCode)
        apiServiceSpinner = body.findViewById(R.id.spinApiService)


        // Order matters: index 0 ("api") picks the "." separator in the API URL and is the item
        // reset() selects.
        val apiServiceList = ArrayList<String>()
        apiServiceList.add("api")
        apiServiceList.add("rest")


        schoolCodeEditText?.typeface = VibeFont.getNormalTypeFace(mContext)
        schoolCodeEditText?.addTextChangedListener(object : TextWatcher {

            // Every non-empty change overwrites all three URL fields, including anything typed
            // there by hand; clearing the code empties all three.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Derive the service URLs from the school code
                if (charSequence != null && charSequence.isNotEmpty()) {
                    etDomain.setText((domainPart1 + charSequence.toString().toLowerCase()) + domainPart3)
                    // Example: code "ABC" with "api" selected gives the https prefix, then
                    // "abc.api" and domainPart3; with "rest" selected it gives "abc-rest" instead.
                    etApiUrl.setText((domainPart1 + charSequence.toString().toLowerCase()) + (if (apiServiceSpinner?.selectedItem == apiServiceList[0]) "." else "-") + apiServiceSpinner?.selectedItem + domainPart3)
                    etBookUrl.setText((domainPart1 + charSequence.toString().toLowerCase()) + domainPart2 + domainPart3)
                } else {
                    etDomain.setText("")
                    etApiUrl.setText("")
                    etBookUrl.setText("")
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        val adapter = TextSpinnerAdapter(mContext, R.layout.text_spinner_row_item, apiServiceList)
        apiServiceSpinner?.adapter = adapter
        apiServiceSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Unlike the text watcher, an empty school code leaves the URL fields as they are
                // instead of clearing them.
                if (schoolCodeEditText != null && schoolCodeEditText?.text!!.isNotEmpty()) {
                    etDomain.setText((domainPart1 + schoolCodeEditText?.text.toString().toLowerCase()) + domainPart3)
                    etApiUrl.setText((domainPart1 + schoolCodeEditText?.text.toString().toLowerCase()) + (if (apiServiceSpinner?.selectedItem == apiServiceList[0]) "." else "-") + apiServiceSpinner?.selectedItem + domainPart3)
                    etBookUrl.setText((domainPart1 + schoolCodeEditText?.text.toString().toLowerCase()) + domainPart2 + domainPart3)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }


        advancedSettingsLayout = body.findViewById(R.id.llAdvancedSettings)

        val tvAdvancedSettings = body.findViewById<View>(R.id.tvAdvancedSettings) as TextView
        tvAdvancedSettings.typeface = VibeFont.getNormalTypeFace(mContext)
        tvAdvancedSettings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Any state other than VISIBLE counts as hidden, so the first click shows the
                // section and flips the label text.
                if (advancedSettingsLayout?.visibility != View.VISIBLE) {
                    advancedSettingsLayout?.visibility = View.VISIBLE
                    tvAdvancedSettings.text = mContext.getString(R.string.hide_advanced_settings)
                } else {
                    advancedSettingsLayout?.visibility = View.GONE
                    tvAdvancedSettings.text = mContext.getString(R.string.show_advanced_settings)
                }
                adjustDialogSize()
            }
        })


        mVibeDialog = VibeDialog(mContext)
        // Not cancelable, and none of these button handlers calls dismiss, so the listener must
        // call dismiss() itself when it wants the dialog closed.
        mVibeDialog?.setCancelable(false)
        mVibeDialog?.setTitleText(mContext.getString(R.string.button_settings))
        mVibeDialog?.setBody(scrollContainer)
        mVibeDialog?.setMidBtn(mContext.getString(R.string.button_reset), object : View.OnClickListener {
            override fun onClick(view: View) {
                // With a null listener the buttons do nothing.
                mListener?.onReset()
            }
        })
        mVibeDialog?.setLeftBtn(mContext.getString(R.string.button_cancel), object : View.OnClickListener {
            override fun onClick(view: View) {
                mListener?.onCancel()
            }
        })
        mVibeDialog?.setRightBtn(mContext.getString(R.string.button_save), object : View.OnClickListener {
            override fun onClick(view: View) {
                mListener?.onSave()
            }
        })

    }

    private fun adjustDialogSize() {
        val displaymetrics = DisplayMetrics()
        (mContext as Activity).windowManager.defaultDisplay
                .getMetrics(displaymetrics)
        val screenWidth = displaymetrics.widthPixels
        val screenHeight = displaymetrics.heightPixels


        // Width is always half the screen; height is capped at half only in landscape with the
        // advanced section open. Example: 1920x1080 with it open gives 960x540, while 1080x1920
        // gives 540 wide with wrapped height.
        val dialogParams =
                LinearLayout.LayoutParams(
                            screenWidth / 2,
                            if (advancedSettingsLayout?.visibility == View.VISIBLE
                                    && screenWidth > screenHeight) {
                                screenHeight / 2 //adjust the layout to half of the screen dimensions
                            } else {
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            }
                    )

        scrollContainer?.layoutParams = dialogParams
    }

    fun show() {
        // Size is recomputed on every show because orientation or the advanced section may have
        // changed since the last call.
        adjustDialogSize()
        mVibeDialog?.show()
    }

    fun show(schoolCode: String?, domainUrl: String?, apiServiceUrl: String?, bookServiceUrl: String?) {
        // Setting the school code fires the text watcher, which overwrites the URL fields; the
        // saved URLs are therefore applied after it so they win.
        schoolCodeEditText?.setText(schoolCode)

        val etDomain = mVibeDialog?.findViewById<View>(R.id.dialog_box_domain_url) as EditText?
        etDomain?.setText(domainUrl)
        val etApiUrl = mVibeDialog?.findViewById<View>(R.id.dialog_box_api_url) as EditText?
        etApiUrl?.setText(apiServiceUrl)
        val etBookUrl = mVibeDialog?.findViewById<View>(R.id.dialog_box_api_book) as EditText?
        etBookUrl?.setText(bookServiceUrl)

        adjustDialogSize()
        mVibeDialog?.show()
    }

    fun dismiss() {
        mVibeDialog?.dismiss()
    }


    fun reset() {
        // Clearing the code also clears the three URL fields through the text watcher.
        schoolCodeEditText?.setText("")
        // Selection is skipped when the adapter has no items.
        if (apiServiceSpinner != null && !apiServiceSpinner?.adapter!!.isEmpty) {
            apiServiceSpinner?.setSelection(0)
        }
    }

    fun getDomainUrl(): String? {
        val edtDomain = mVibeDialog?.findViewById<View>(R.id.dialog_box_domain_url) as EditText?
        val input = edtDomain?.text.toString()
        // An empty field returns the hint string resource instead of an empty string; the other
        // two URL getters follow the same rule.
        return if (input.isNotEmpty()) {
            input
        } else {
            mContext.getString(R.string.domain_settings_hint)
        }
    }

    fun getApiServiceUrl(): String? {
        val edtApi = mVibeDialog?.findViewById<View>(R.id.dialog_box_api_url) as EditText?
        val input = edtApi?.text.toString()
        return if (input.isNotEmpty()) {
            input
        } else {
            mContext.getString(R.string.api_service_settings_hint)
        }
    }

    fun getBookServiceUrl(): String? {
        val edtBook = mVibeDialog?.findViewById<View>(R.id.dialog_box_api_book) as EditText?
        val input = edtBook?.text.toString()
        return if (input.isNotEmpty()) {
            input
        } else {
            mContext.getString(R.string.book_service_settings_hint)
        }
    }



    /**
     * Lowercased to match the form used when building the URLs.
     */
    val schoolCodeSettings: String?
        get() = schoolCodeEditText?.text.toString().toLowerCase()



}
