package com.snail.main

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.ProxyConfig
import app.config.ProxyConfigBuilder
import app.event.EventTracker
import app.core.service.MessageBus
import model.event.GroupSelection
import model.event.SmartConnectionEvent
import com.snail.base.BaseActivity
import com.snail.base.BaseViewModel
import com.snail.main.model.ConnectionInfo
import com.snail.main.model.Group
import com.snail.main.model.GroupItem
import com.snail.main.model.GroupRepository
import com.snail.main.viewmodel.ServerListViewModel
import com.snail.ui.TBTextView
import e.c.a.c_2
import e.i.a.a.e_2

/**
 * Server list. Picking a server publishes the choice on MessageBus and closes the screen.
 */
class ServerListAty : BaseActivity(), BaseViewModel.ViewModelListener {
    private lateinit var viewModel: ServerListViewModel
    private lateinit var gAdapter: GroupAdapter

    private fun onCloseClick(view: View) {
        // Event 2001 is posted here and also in onBackPressed, so both ways of leaving emit it.
        MessageBus.instance.post(2001, Any())
        finish()
    }

    private fun onRefreshClick(view: View) {
        viewModel.refreshGroupsFromNet()
    }

    private fun onFastConnectClick(view: View) {
        disconnectAndExit()
    }

    private fun onServerListChanged(groups: List<Group>) {
        gAdapter.setData(collectGroupItems(groups))
    }

    private fun onConnectionChanged(info: ConnectionInfo) {
        updateTitleColor(info)
    }

    override fun getBinding(): ProxyConfigBuilder? {
        return ProxyConfig().build()
    }

    override fun initData(bundle: Bundle?) {
        setContentView(R.layout.aty_sev)
        AdManager.preLoad(7)

        EventTracker.instance.trackEvent("open_servers_page", null)
        initViews()
        // The observers are attached before the refreshes, so the cached groups from the DAO show
        // first and the network result then replaces them through onServerListChanged.
        viewModel = obtainViewModel(ServerListViewModel::class.java).apply {
            setListener(this@ServerListAty)
            groups.observe(this@ServerListAty, ::onServerListChanged)
            connStateInfo.observe(this@ServerListAty, ::onConnectionChanged)
            refreshGroupsFromDao()
            refreshGroupsFromNet()
        }
    }

    fun updateTitleColor(it: ConnectionInfo) {
        // Only connType 259 recolors the title: status 0 uses c11, status 2 uses C. Any other
        // status or type leaves the color unchanged.
        when (it.connType) {
            259 -> {
                when (it.connectionStatus) {
                    0 -> {
                        findViewById<TBTextView>(R.id.sev_title).setTextColor(resources.getColor(
                            R.color.c11))
                    }

                    2 -> {
                        findViewById<TBTextView>(R.id.sev_title).setTextColor(resources.getColor(
                            R.color.C))
                    }
                }
            }

            else -> {}
        }

    }


    /**
     * Flattens every group's networks into one list. Groups with a null network add nothing, and
     * an empty input gives an empty list.
     */
    fun collectGroupItems(list: List<Group>): List<GroupItem> {
        return mutableListOf<GroupItem>().apply {
            list.forEach { group ->
                group.network?.let { addAll(it) }
            }
        }
    }

    fun initViews() {
        // Replaced by the close listener set right below.
        findViewById<ImageView>(R.id.action_close).setOnClickListener(::onRefreshClick)
        findViewById<ImageView>(R.id.action_close).setOnClickListener(::onCloseClick)
        // The adapter starts empty and is filled when the groups observer fires.
        gAdapter = GroupAdapter(this,
            R.layout.lay_sev,
            collectGroupItems(mutableListOf()))
        findViewById<RecyclerView>(R.id.sevlist_content_list).apply {
            layoutManager = LinearLayoutManager(this@ServerListAty)
            adapter = this@ServerListAty.gAdapter
        }
        gAdapter.C(object : e_2 {
            override fun a(view: View?, holder: RecyclerView.b0?, position: Int) {
                // A position of -1 is ignored.
                if (position == -1) return
                var data = gAdapter.w()[position] as GroupItem
                // Tapping the server that is already connected just closes the list without
                // posting a selection.
                if (data.isConnected == true) {
                    finish()
                    return
                }
                // Posts the selection as GroupSelection(257, item) on channel 0, then closes.
                MessageBus.instance.post(0, GroupSelection(257, data))
                finish()
            }

            override fun b(
                view: View?,
                holder: RecyclerView.b0?,
                position: Int,
            ): Boolean {
                // Long presses are not consumed.
                return false
            }
        })
        findViewById<ConstraintLayout>(R.id.fast_ac_view).setOnClickListener {
            onFastConnectClick(it)
        }

    }

    /**
     * The progress dialog is dismissed in onShow and shown in onHide.
     */
    override fun onShow() {
        progressDialog.dismiss()
    }

    fun disconnectAndExit() {
        // The event is posted sticky, so subscribers that register after this screen closes still
        // receive it.
        MessageBus.instance.postSticky(1,
            SmartConnectionEvent(259, false))
        finish()
    }

    override fun onHide() {
        progressDialog.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        MessageBus.instance.post(2001, Any())
    }

    override fun releaseResources() {

    }

    inner class GroupAdapter(
        context: Context?,
        layoutId: Int,
        datas: List<GroupItem>,
    ) : e.i.a.a.b<GroupItem>(
        context,
        layoutId,
        datas,
    ) {
        /**
         * Replaces the whole contents with datas rather than appending to them.
         */
        fun setData(datas: List<GroupItem>) {
            g.clear()
            g.addAll(datas)
            h()
        }

        override fun E(vh: e.i.a.a.g.c_2, item: GroupItem, position: Int) {
            c_2.v(this@ServerListAty).r(item.n_i).z0(vh.O<View?>(R.id.iv_sevlistitem_flag) as ImageView?)
            vh.Q(R.id.tv_sevlistitem_name, item.n_n_m.toString())
            // A connected row uses color C and shows the conned marker. Other rows use c11 with
            // the marker hidden, the same colors the title uses.
            if (item.isConnected == true) {
                vh.R(R.id.tv_sevlistitem_name, resources.getColor(R.color.C))
                vh.S(R.id.conned, true)
            } else {
                vh.R(R.id.tv_sevlistitem_name, resources.getColor(R.color.c11))
                vh.S(R.id.conned, false)
            }
            vh.P(R.id.iv_sevlistitem_conn_status, GroupRepository.getPingStateDrawable(item.ping))
        }
    }

}
