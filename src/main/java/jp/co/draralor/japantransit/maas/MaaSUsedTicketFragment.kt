/*
 * Shows the used tickets inside MaaSTicketActivity. onCreate caches the host activity and context,
 * onCreateView sets the toolbar title and inflates the layout, and onViewCreated finds the
 * ListView and binds an adapter over MaaS.usedTickets, relying on the fields set earlier.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import jp.co.draralor.japantransit.R

class MaaSUsedTicketFragment : Fragment() {
    private lateinit var mActivity: MaaSTicketActivity
    private lateinit var mContext: Context
    private lateinit var mUsedTicketsLv: ListView

    companion object {
        fun newInstance(): MaaSUsedTicketFragment {
            return MaaSUsedTicketFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if another activity hosts this fragment.
        mActivity = requireActivity() as MaaSTicketActivity
        mContext = requireContext()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mActivity.setToolbarTitle(getString(R.string.used_ticket))
        return inflater.inflate(R.layout.fragment_maas_used_ticket, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        // Must follow findViews, since the lateinit list view is unset before it.
        setUsedTicketsListView()
    }

    private fun findViews(view: View) {
        mUsedTicketsLv = view.findViewById(R.id.used_tickets)
    }

    private fun setUsedTicketsListView() {
        mUsedTicketsLv.adapter = MaaSUsedTicketAdapter(mContext, 0, MaaS.usedTickets)
    }
}
