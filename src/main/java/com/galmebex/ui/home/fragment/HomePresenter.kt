/*
 * Loads the home sections through DealRepository and passes them to the view on the main looper.
 * The refresh indicator is turned on before the request starts. A message with what 0 delivers a
 * list and leaves the indicator running, while what 1 delivers a list and turns it off. Failures
 * turn it off without any update. Messages that arrive after the view has detached are dropped.
 */
package com.galmebex.ui.home.fragment

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.dao.local.DealRepository
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.CacheInterceptor
import java.io.File

class HomePresenter(view: HomeContract.View,
         dataManager: IDataManager,
         private val cacheInterceptor: CacheInterceptor,
         private val cacheDir: File) : BasePresenter<HomeContract.View>(view), HomeContract.Presenter {

    private val dealRepository = DealRepository.getInstance(dataManager)


    override fun fetchNearbyDeals() {
        view?.swipeRefreshing(true)
        dealRepository.getHomeDealsV2(
                Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {

                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        // Stops updates from reaching a view that was detached while the request
                        // was still running.
                        if (!isViewAttached()) {
                            return
                        }
                        if (isSuccess) {
                            when (msg.what) {
                                0 -> {
                                    val list = msg.obj as MutableList<HomeSection<out Any>>
                                    view?.updateHomeDeals(list, false)
                                }
                                // The second flag passed to updateHomeDeals is the only difference
                                // in data handling between this case and case 0.
                                1 -> {
                                    val list = msg.obj as MutableList<HomeSection<out Any>>
                                    view?.updateHomeDeals(list, true)
                                    view?.swipeRefreshing(false)
                                }
                            }
                        } else {
                            view?.swipeRefreshing(false)
                        }

                    }
                }))

    }
}
