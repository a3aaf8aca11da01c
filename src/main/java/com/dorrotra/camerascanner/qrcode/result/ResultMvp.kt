/*
 * Declares the view and presenter contracts for results; neither adds anything to the base MVP
 * interfaces.
 */
package com.dorrotra.camerascanner.qrcode.result

import com.renrazo.mvp.MvpPresenter
import com.renrazo.mvp.MvpView

interface ResultMvp {
    interface ResultView : MvpView {}
    interface ResultPresenter : MvpPresenter<ResultView> {

    }
}
