package com.sysanex.driverapp.ui.team

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ContentTeamBinding
import com.sysanex.driverapp.databinding.ItemTeamMemberBinding
import com.sysanex.driverapp.realtime.InboxRefreshBus
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.PresenceStatusUi
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.SysanexApi
import com.sysanex.network.model.TeamMemberRow
import kotlinx.coroutines.launch

/** The driver's company and its team; tapping a member opens the 1:1 chat with them. */
class TeamActivity : DriverChromeActivity() {

    private lateinit var binding: ContentTeamBinding
    private val api = SysanexApi.shared
    private val adapter = TeamMemberAdapter { member -> openChat(member) }

    /** Company id from the last load; blank lets [TeamChatActivity] fall back to the stored one. */
    private var companyId: String = ""

    /** A chat event may arrive on any thread; the list reloads on the main thread. */
    private val inboxRefreshListener: () -> Unit = { runOnUiThread { load() } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.home_team)
        binding = setChromeContent(ContentTeamBinding::inflate)

        binding.recyclerTeam.layoutManager = LinearLayoutManager(this)
        binding.recyclerTeam.adapter = adapter
    }

    /** Loads on every return, so a chat just read loses its unread count. */
    override fun onResume() {
        super.onResume()
        InboxRefreshBus.addListener(inboxRefreshListener)
        load()
    }

    override fun onPause() {
        InboxRefreshBus.removeListener(inboxRefreshListener)
        super.onPause()
    }

    private fun load() {
        val session = AppSettings.read(this)
        showChromeLoading(getString(R.string.loading_team))
        lifecycleScope.launch {
            api.getDriverCompany(session.apiBaseUrl, session.bearerToken)
                .onSuccess { snapshot ->
                    companyId = snapshot.companyId.orEmpty()
                    val name = snapshot.companyName.orEmpty().ifBlank { getString(R.string.team_company_unknown) }
                    binding.textCompanyContact.text =
                        "$name · ${getString(R.string.team_members_count, snapshot.team.size)}"
                    // Each member gets the unread count of the staff_direct conversation with them.
                    val unread = api.listConversations(session.apiBaseUrl, session.bearerToken).getOrNull()?.items.orEmpty()
                        .mapNotNull { c -> c.peerUserId(session.userId.orEmpty())?.let { it to c.unreadCount } }.toMap()
                    adapter.submit(snapshot.team.map { it.copy(unreadCount = unread[it.id] ?: 0) })
                }
                .onFailure {
                    AppToast.show(this@TeamActivity, ToastStyle.Error, it.message ?: getString(R.string.load_failed))
                }
            binding.textEmpty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            hideChromeLoading()
        }
    }

    private fun openChat(member: TeamMemberRow) {
        startActivity(
            Intent(this, TeamChatActivity::class.java)
                .putExtra(TeamChatActivity.EXTRA_PEER_USER_ID, member.id)
                .putExtra(TeamChatActivity.EXTRA_PEER_NAME, member.displayName)
                .putExtra(TeamChatActivity.EXTRA_PEER_ROLE, member.roleLabel)
                .putExtra(TeamChatActivity.EXTRA_PEER_PRESENCE, member.presenceLabel)
                .putExtra(TeamChatActivity.EXTRA_PEER_PRESENCE_CODE, member.presence)
                .putExtra(TeamChatActivity.EXTRA_COMPANY_ID, companyId),
        )
    }

    private class TeamMemberAdapter(
        private val onClick: (TeamMemberRow) -> Unit,
    ) : RecyclerView.Adapter<TeamMemberAdapter.Holder>() {
        private val items = mutableListOf<TeamMemberRow>()

        fun submit(data: List<TeamMemberRow>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(ItemTeamMemberBinding.inflate(LayoutInflater.from(parent.context), parent, false), onClick)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        class Holder(
            private val binding: ItemTeamMemberBinding,
            private val onClick: (TeamMemberRow) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root) {
            fun bind(member: TeamMemberRow) {
                binding.textName.text = member.displayName
                binding.textRole.text = member.roleLabel
                PresenceStatusUi.bind(
                    binding.statusBadge.viewPresenceDot,
                    binding.statusBadge.textPresenceLabel,
                    member.presence,
                    member.presenceLabel,
                )
                // The task line, when the member has one, stands before the last login.
                binding.textPresence.text = member.taskLine ?: member.lastLoginLabel
                binding.textUnread.text = member.unreadCount.toString()
                binding.textUnread.visibility = if (member.unreadCount > 0) View.VISIBLE else View.GONE
                binding.root.setOnClickListener { onClick(member) }
            }
        }
    }
}
