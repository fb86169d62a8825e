package com.ixlatix.storagesmartentry.ui.install

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R

/**
 * The installer tools hub (More → Installer tools): digital audit, site audits, guides, the
 * site-health tools and the install status of gateways, keypads and locks.
 */
class InstallerResourcesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installer_resources)

        open(R.id.digital_audit_row, Intent(this, DigitalAuditActivity::class.java))
        open(R.id.site_audits_row, Intent(this, SiteAuditsActivity::class.java))
        open(R.id.latest_audit_row, Intent(this, SiteAuditsActivity::class.java).putExtra("showAuditDetail", true))
        open(R.id.start_audit_row, Intent(this, SiteAuditsActivity::class.java).putExtra("startNewAudit", true))
        open(R.id.install_guide_row, Intent(this, InstallGuideActivity::class.java))
        open(R.id.noke_one_guide_row, Intent(this, QuickStartGuideActivity::class.java).putExtra("type", "noke_one"))
        open(R.id.add_uc_guide_row, Intent(this, QuickStartGuideActivity::class.java).putExtra("type", "add_uc"))
        open(R.id.installer_tools_row, Intent(this, InstallerToolsActivity::class.java))
    }

    private fun open(rowId: Int, intent: Intent) {
        findViewById<View>(rowId).setOnClickListener { startActivity(intent) }
    }
}
