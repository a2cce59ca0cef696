/*
 * Lists the available servers and lets the user leave by choosing a row, using fast connect,
 * closing, or pressing back. initData preloads an ad, builds the list and its adapter, and then
 * observes the view model's groups and connection state. Groups are loaded from the local store
 * first and then from the network. Each group update flattens every group's network entries into
 * one adapter list. Each connection update recolors the title. Closing and back both post
 * EVENT_SEVER_BACK_AD, and fast connect posts a sticky smart-connection event. The progress dialog
 * follows the view model listener: onHide shows it and onShow dismisses it.
 */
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
import com.app.ads.LiveDataEventBus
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
import com.bumptech.glide.Glide
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * Server list. Picking a server publishes the choice on LiveDataEventBus and closes the screen.
 */
class ServerListAty : BaseActivity(), BaseViewModel.ViewModelListener {
    /**
     * This is assigned in initData after initViews, and later refresh requests go through it.
     */
    private lateinit var viewModel: ServerListViewModel
    /**
     * This is created in initViews before any observer is attached, so onServerListChanged never
     * finds it uninitialized.
     */
    private lateinit var gAdapter: GroupAdapter

    /**
     * Posts the same back-ad event that onBackPressed posts, then finishes the page.
     */
    private fun onCloseClick(view: View) {
        LiveDataEventBus.post(TBADEvent.EVENT_SEVER_BACK_AD, Any())
        finish()
    }

    private fun onRefreshClick(view: View) {
        viewModel.refreshGroupsFromNet()
    }

    private fun onFastConnectClick(view: View) {
        disconnectAndExit()
    }

    /**
     * Each update replaces the adapter's whole content with the flattened items.
     */
    private fun onServerListChanged(groups: List<Group>) {
        gAdapter.setData(collectGroupItems(groups))
    }

    private fun onConnectionChanged(info: ConnectionInfo) {
        updateTitleColor(info)
    }

    override fun getBinding(): ProxyConfigBuilder {
        return ProxyConfig().build()
    }

    /**
     * initViews must run before the observers are attached, since onServerListChanged needs
     * gAdapter. Reading the store before the network lets stored rows appear first.
     */
    override fun initData(bundle: Bundle?) {
        setContentView(R.layout.aty_sev)
        AdManager.preLoad(7)

        EventTracker.trackEvent("open_servers_page", null)
        initViews()
        viewModel = obtainViewModel(ServerListViewModel::class.java).apply {
            setViewModelListener(this@ServerListAty)
            getGroups().observe(this@ServerListAty, ::onServerListChanged)
            getConnStateInfo().observe(this@ServerListAty, ::onConnectionChanged)
            refreshGroupsFromDao()
            refreshGroupsFromNet()
        }
    }

    /**
     * Only FREE_CONN changes the title color: NO_CONNECTION uses c11 and CONNECTED uses C. Any
     * other type or status leaves the current color in place.
     */
    fun updateTitleColor(it: ConnectionInfo) {
        when (it.connType) {
            ConnectionInfo.FREE_CONN -> {
                when (it.connectionStatus) {
                    ConnectionInfo.NO_CONNECTION -> {
                        findViewById<TBTextView>(R.id.sev_title).setTextColor(resources.getColor(
                            R.color.c11))
                    }

                    ConnectionInfo.CONNECTED -> {
                        findViewById<TBTextView>(R.id.sev_title).setTextColor(resources.getColor(
                            R.color.C))
                    }
                }
            }

            else -> {}
        }

    }


    /**
     * Keeps group order. A group with a null network adds nothing, so an empty input gives the
     * empty list that initViews uses as the adapter's starting data.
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
        gAdapter = GroupAdapter(this,
            R.layout.lay_sev,
            collectGroupItems(mutableListOf()))
        findViewById<RecyclerView>(R.id.sevlist_content_list).apply {
            layoutManager = LinearLayoutManager(this@ServerListAty)
            adapter = this@ServerListAty.gAdapter
        }
        gAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // -1 equals RecyclerView.NO_POSITION, reported when the tapped holder is no longer
                // bound, so there is no row to read.
                if (position == -1) return
                var data = gAdapter.getDatas()[position] as GroupItem
                // Tapping the row that is already connected closes the page without posting a
                // change.
                if (data.isConnected == true) {
                    finish()
                    return
                }
                // The chosen item is posted as DICT_CONN, whereas fast connect tags its event
                // FREE_CONN.
                LiveDataEventBus.post(TBMainEvent.EVENT_MAIN_CHANGE_SERVER, GroupSelection(ConnectionInfo.DICT_CONN, data))
                finish()
            }

            override fun onItemLongClick(
                view: View?,
                holder: RecyclerView.ViewHolder?,
                position: Int,
            ): Boolean {
                // Returning false leaves long presses unconsumed.
                return false
            }
        })
        findViewById<ConstraintLayout>(R.id.fast_ac_view).setOnClickListener {
            onFastConnectClick(it)
        }

    }

    /**
     * Paired with onHide: the view model listener calls onHide to show the progress dialog and
     * onShow to dismiss it.
     */
    override fun onShow() {
        progressDialog.dismiss()
    }

    fun disconnectAndExit() {
        // Unlike the other events on this page, this one goes out through postSticky, tagged
        // FREE_CONN with false.
        LiveDataEventBus.postSticky(TBMainEvent.EVENT_MAIN_SMART_CONN,
            SmartConnectionEvent(ConnectionInfo.FREE_CONN, false))
        finish()
    }

    override fun onHide() {
        progressDialog.show()
    }

    /**
     * super.onBackPressed runs first, so here the back-ad event is posted after the page starts
     * finishing; onCloseClick posts it before.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        LiveDataEventBus.post(TBADEvent.EVENT_SEVER_BACK_AD, Any())
    }

    override fun releaseResources() {

    }

    /**
     * This adapter is inner so each row can reach the activity for Glide and for its color
     * resources.
     */
    inner class GroupAdapter(
        context: Context?,
        layoutId: Int,
        datas: List<GroupItem>,
    ) : com.zhy.adapter.recyclerview.CommonAdapter<GroupItem>(
        context,
        layoutId,
        datas,
    ) {
        /**
         * Replaces the base adapter's list in place and redraws every row, so the caller's list is
         * copied rather than kept.
         */
        fun setData(datas: List<GroupItem>) {
            mDatas.clear()
            mDatas.addAll(datas)
            notifyDataSetChanged()
        }

        /**
         * The connected row gets color C and a visible conned marker, and every other row gets c11
         * with the marker hidden. Both branches set both values because holders are reused. The
         * ping icon comes from GroupRepository based on item.ping.
         */
        override fun convert(vh: com.zhy.adapter.recyclerview.base.ViewHolder, item: GroupItem, position: Int) {
            Glide.with(this@ServerListAty).load(item.n_i).into(vh.getView<View?>(R.id.iv_sevlistitem_flag) as ImageView)
            vh.setText(R.id.tv_sevlistitem_name, item.n_n_m.toString())
            if (item.isConnected == true) {
                vh.setTextColor(R.id.tv_sevlistitem_name, resources.getColor(R.color.C))
                vh.setVisible(R.id.conned, true)
            } else {
                vh.setTextColor(R.id.tv_sevlistitem_name, resources.getColor(R.color.c11))
                vh.setVisible(R.id.conned, false)
            }
            vh.setImageDrawable(R.id.iv_sevlistitem_conn_status, GroupRepository.getPingStateDrawable(item.ping))
        }
    }

}
