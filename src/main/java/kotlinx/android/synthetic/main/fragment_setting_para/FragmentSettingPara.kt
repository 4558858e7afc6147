/*
 * Gives every Fragment properties that find the settings views and the register button by id on
 * each read. Because of view!!, each one throws NullPointerException when it is read before the
 * fragment's view exists or after that view is gone.
 */
package kotlinx.android.synthetic.main.fragment_setting_para

import android.support.v4.app.Fragment
import android.widget.Button
import com.melbetra.forest.redforest.R
import com.melbetra.forest.register.view.SettingParaView

val Fragment.spv_tree: SettingParaView get() = view!!.findViewById<SettingParaView>(R.id.spv_tree)
val Fragment.spv_drivername: SettingParaView get() = view!!.findViewById<SettingParaView>(R.id.spv_drivername)
val Fragment.spv_carlincense: SettingParaView get() = view!!.findViewById<SettingParaView>(R.id.spv_carlincense)
val Fragment.spv_quacer: SettingParaView get() = view!!.findViewById<SettingParaView>(R.id.spv_quacer)
val Fragment.spv_capturereso: SettingParaView get() = view!!.findViewById<SettingParaView>(R.id.spv_capturereso)
val Fragment.btn_setting_para_register: Button get() = view!!.findViewById<Button>(R.id.btn_setting_para_register)
