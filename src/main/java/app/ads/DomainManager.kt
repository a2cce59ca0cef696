package app.ads

import com.snail.main.model.IManager
import com.snail.main.model.Ops
import com.snail.net.http.entity.HttpConfig
import okhttp3.Response
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * Backend domain manager.
 *
 * [updateDomain] switches to the next domain and sets it as the global domain
 * of [RetrofitUrlManager].
 */
object DomainManager : IManager {

    /**
     * backend-one appears twice, so one pass through the list picks it twice. HttpConfig.BASE_URL
     * comes last.
     */
    private val domainList = listOf(
        "https://backend-one.example/",
        "https://backend-two.example/",
        "https://backend-one.example/",
        "https://backend-three.example/",
        "https://backend-four.example/",
        "https://backend-five.example/",
        "https://backend-six.example/",
        HttpConfig.BASE_URL,
    )

    private var currentDomain: String = HttpConfig.BASE_URL
    private var ops: Ops? = null
    /**
     * Starting at -1 makes the first call use index 0, because the increment happens before the
     * modulo.
     */
    private var domainIndex = -1

    /** Set the [Ops] whose domain list takes precedence over [domainList]. */
    fun setOps(ops: Ops?) {
        this.ops = ops
    }

    /**
     * Rotate to the next domain.
     *
     * If `ops.domain_API` is non-empty that list is used, otherwise [domainList].
     * [domainIndex] is incremented, [currentDomain] updated and passed to
     * [RetrofitUrlManager.getInstance().setGlobalDomain].
     */
    fun updateDomain() {
        var list: List<String>?
        val dynamicDomains = ops?.Domain_API

        // A null or empty domain_API falls back to domainList.
        if (dynamicDomains != null && dynamicDomains.isNotEmpty()) {
            list = dynamicDomains
        } else if (domainList.isNotEmpty()) {
            list = domainList
        } else {
            list = null
        }

        if (list != null) {
            // One index serves both lists, so switching lists continues the count instead of
            // restarting. With the 8-entry list, calls 1 to 9 give indices 0 to 7, then 8 % 8 = 0.
            currentDomain = list[++domainIndex % list.size]
            RetrofitUrlManager.getInstance().setGlobalDomain(currentDomain)
        }
    }

    fun noopDomainHook() {
    }

    /**
     * Reads the code of [response] when both arguments are non-null; the result is not used.
     */
    fun handleDomainResponse(baseUrl: String?, response: Response?) {
        if (baseUrl != null && response != null) {
            response.code
        }
    }

    // -- IManager -------------------------------------------------------------------

    override fun onLoad() {
    }
}
