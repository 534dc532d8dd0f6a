/*
 * Shows a pre-chat form in a RecyclerView, collects the answers through a FormValidator, and hands
 * the result to a parent fragment that implements DorveNoFormListener. setupListeners installs the
 * DorveNoAdapter and gives it either the department-only fields or the full field set, depending
 * on the "departments" argument. Adapter callbacks write values into formHelper, onStartChat runs
 * validation, and the validator's callbacks show error toasts, open the department picker, reset
 * the GDPR checkbox, or pass the collected data to the listener. Departments arrive from the view
 * model's LiveData and are cached for the bottom-menu picker. The binding is usable only between
 * onCreateView and onDestroyView.
 */
package app.dorveno.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.bottommenu.ActionMenuItem
import app.bottommenu.BottomMenu
import app.chat.dialog.showMenuForTheme
import app.databinding.HcDorveNoBinding
import app.decoration.SpacingItemDecoration
import app.extensions.getColorCompat
import app.extensions.hideKeyboard
import app.extensions.showToast
import app.extensions.trackEvent
import app.form.FormValidator
import app.log.Logger
import app.model.LabeledCode
import app.screen.BaseFragment
import com.synevik.library.R
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.design.HCTheme
import org.koin.androidx.viewmodel.ext.android.viewModel
import ui.form.FormField
import ui.dorveno.DorveNoAdapter

internal class DorveNoFormFragment : BaseFragment(), DorveNoAdapter.DorveNoListener,
    FormValidator.ValidationListener {

    /**
     * newInstanceWithDepartments stores the "departments" flag that onCreate reads to switch the
     * form into department-only mode.
     */
    companion object {

        /***
         * Creates instance of [DorveNoFormFragment]
         */
        fun newInstance() = DorveNoFormFragment()

        /***
         * Creates instance of [DorveNoFormFragment] to request department only
         */
        fun newInstanceWithDepartments() = DorveNoFormFragment()
                .apply { arguments = bundleOf("departments" to true) }
    }

    private var binding: HcDorveNoBinding? = null

    /**
     * Throws a NullPointerException when read before onCreateView or after onDestroyView, because
     * binding is null outside the view's lifetime.
     */
    private val requireBinding: HcDorveNoBinding
        get() = binding!!

    /**
     * Holds a default theme until observeData replaces it with the options theme, so toasts and
     * the picker menu always have a theme to use.
     */
    private var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()

    private var listener: DorveNoFormListener? = null

    private val viewModel by viewModel<DorveNoViewModel>()

    /**
     * Caches the picker entries filled by onDepartmentsLoaded; while it is still empty, opening
     * the picker only logs a message.
     */
    private val departments = mutableListOf<LabeledCode>()

    private val formHelper = FormValidator()

    //Department only mode
    private var departmentsOnly = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HcDorveNoBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key reads as false, which keeps the full form.
            departmentsOnly = it.getBoolean("departments")
        }
    }

    override fun setupViews() {
        super.setupViews()
        // Tying the observer to viewLifecycleOwner stops delivery once the view is destroyed, so
        // onDepartmentsLoaded never runs without a view.
        viewModel.departmentsLiveData.observe(viewLifecycleOwner) { onDepartmentsLoaded(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view triggers a fresh load, and registering here routes every validation
        // callback back to this fragment.
        viewModel.loadDepartments()
        formHelper.setListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a parent fragment implementing DorveNoFormListener receives results. Otherwise
        // listener stays null and submissions are silently dropped.
        parentFragment?.let {
            if (it is DorveNoFormListener) {
                listener = it
            }
        }
        context.hideKeyboard()
        context.trackEvent(SyneVik.Event.SCREEN_OPENED, SyneVik.Screen.PRE_CHAT_FORM)
    }

    override fun onDetach() {
        context?.trackEvent(SyneVik.Event.SCREEN_CLOSED, SyneVik.Screen.PRE_CHAT_FORM)
        super.onDetach()
        listener = null
    }

    /**
     * The background colour is a resource id resolved through getColorCompat; the adapter cast
     * expects setupListeners to have already installed the DorveNoAdapter.
     */
    override fun observeData() {
        theme = viewModel.options.theme
        theme.dorveNoTheme.backgroundColor?.let {
            context?.let { context ->
                requireBinding.dorveNoForm.setBackgroundColor(context.getColorCompat(it))
            }
        }
        (requireBinding.dorveNoForm.adapter as DorveNoAdapter).setTheme(theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupListeners() {
        requireBinding.run {
            dorveNoForm.setHasFixedSize(true)
            // Several methods cast this adapter to DorveNoAdapter, so setting an adapter of
            // another type makes those casts throw.
            dorveNoForm.adapter = DorveNoAdapter(dorveNoForm.context, this@DorveNoFormFragment)
            dorveNoForm.layoutManager = LinearLayoutManager(dorveNoForm.context)

            val adapter = dorveNoForm.adapter as DorveNoAdapter

            dorveNoForm.addItemDecoration(SpacingItemDecoration(adapter))

            // Department-only mode asks the repository for its department fields, while the normal
            // mode uses the visible fields from the form state.
            if (departmentsOnly) {
                formHelper.setFields(viewModel.getDepartmentFormFields())
            } else {
                formHelper.setFields(viewModel.getFormFields())
            }

            // The adapter renders formHelper.actualFields, so the rows line up with the values the
            // validator checks.
            setFormFields(formHelper.actualFields)
        }
    }

    override fun onStartChat() {
        formHelper.validate()
    }

    override fun onFormSubmit(key: String, value: String?) {
        formHelper.setValue(key, value)
    }

    override fun onGdprToggled(item: FormField, checked: Boolean) {
        formHelper.setGdprAccepted(checked)
    }

    /**
     * Only INPUT fields produce a toast: REQUIRED gives the "required" message and VALIDATION
     * gives the "pattern" message; any other result is ignored.
     */
    override fun onFieldValidated(item: FormField, reason: FormValidator.ValidationResult) {
        val context = requireContext()
        if (item.type == FormField.FieldType.INPUT) {
            when (reason) {
                FormValidator.ValidationResult.REQUIRED -> showRequiredError(item, context)
                FormValidator.ValidationResult.VALIDATION -> showValidationError(item, context)
                else -> {
                }
            }
        }
    }

    /**
     * A failed department check opens the picker straight away, and a failed GDPR check redraws
     * the checkbox.
     */
    override fun onTypeValidated(type: FormField.FieldType, reason: FormValidator.ValidationResult) {
        when (type) {
            FormField.FieldType.DEPARTMENT_PICKER -> onOptionSelected(FormField.FieldHint.DEPARTMENT)
            FormField.FieldType.GDPR_CHECKBOX -> resetAdapter()
            else -> {
            }
        }
    }

    /**
     * Null answers are dropped before the user is built, so {"a"->"x","b"->null} becomes
     * {"a"->"x"}; orEmpty only changes the value type, since no nulls remain.
     */
    override fun onValidationPassed() {
        if (departmentsOnly) {
            listener?.onDepartmentSelected(formHelper.selectedDepartmentKey)
        } else {
            listener?.onUserInfoSubmitted(
                HCUser.fromMap(formHelper.actualValues.filterValues { it != null }.mapValues { it.value.orEmpty() }.toMutableMap()),
                formHelper.selectedDepartmentKey
            )
        }
    }

    override fun onLinkClicked(url: String) {
        listener?.onLinkOpened(url)
    }

    /**
     * The hint argument is not used; the menu always lists the cached departments, and any action
     * is passed to selectDepartment.
     */
    override fun onOptionSelected(hint: FormField.FieldHint?) {
        val context = context ?: return
        if (departments.isEmpty()) {
            Logger.debug("HCLog", "Departments list is empty")
        } else {
            val items = departments.map { department ->
                ActionMenuItem.create(
                    order = department.code,
                    label = department.title
                )
            }

            val menu = BottomMenu.Menu.Builder().apply {
                setSubtitle(context.getString(R.string.hc_department_picker_hint))
                setItems(items)
            }.build()

            showMenuForTheme(context,
                menu,
                theme,
                object : BottomMenu.MenuCallback() {
                    override fun onAction(id: Int, action: ActionMenuItem.ActionType) {
                        selectDepartment(id, departments)
                    }
                })
        }
    }

    private fun resetAdapter() {
        requireBinding.run {
            (dorveNoForm.adapter as DorveNoAdapter).updateGdprCheckbox()
        }
    }

    private fun setFormFields(list: List<FormField>) {
        requireBinding.run {
            (dorveNoForm.adapter as DorveNoAdapter).setItems(list)
        }
    }

    private fun showRequiredError(item: FormField, context: Context) {
        // Prefers the field's string resource as the label and falls back to its hint.
        val label = item.labelRes?.let { context.getString(it) } ?: item.hint
        val errorMsg = context.getString(R.string.hc_pre_chat_error_required, label)
        context.showToast(errorMsg, backgroundColorInt = theme.dorveNoTheme.backgroundColor?.let { context.getColorCompat(it) })
    }

    private fun showValidationError(item: FormField, context: Context) {
        val label = item.labelRes?.let { context.getString(it) } ?: item.hint
        val errorMsg = context.getString(R.string.hc_pre_chat_error_pattern, label)
        context.showToast(errorMsg, backgroundColorInt = theme.dorveNoTheme.backgroundColor?.let { context.getColorCompat(it) })
    }

    /**
     * The selection is stored as the id's string even when no cached department has that code; the
     * picker label changes only when a match with a non-null title exists.
     */
    private fun selectDepartment(id: Int, departments: List<LabeledCode>) {
        formHelper.setSelectedDepartment(id.toString())
        departments.firstOrNull { it.code == id }?.title?.let {
            updateDepartmentLabel(id, it)
        }
    }

    private fun updateDepartmentLabel(id: Int, title: String) {
        requireBinding.run {
            (dorveNoForm.adapter as DorveNoAdapter).updateDepartmentPicker(id, title)
        }
    }

    /**
     * Rebuilds the cache on every emission; for example, two loaded departments with the filter
     * disabled give three entries, with code -1 first.
     */
    private fun onDepartmentsLoaded(list: List<LabeledCode>) {
        departments.clear()
        val tempList = mutableListOf<LabeledCode>()
        tempList.addAll(list)
        if (!viewModel.isDepartmentsFilterEnabled()) {
            // -1 stands for "any department"
            tempList.add(0, LabeledCode(-1, getString(R.string.hc_department_picker_any_department)))
        }
        departments.addAll(tempList)
    }

    /**
     * Implemented by the parent fragment; onAttach connects it, and onValidationPassed and
     * onLinkClicked call it.
     */
    interface DorveNoFormListener {
        fun onUserInfoSubmitted(user: HCUser, departmentId: String?)
        fun onDepartmentSelected(departmentId: String?)
        fun onLinkOpened(url: String?)
    }
}
