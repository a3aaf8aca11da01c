/*
 * Presenter for the result contract, relying wholly on BasePresenter's behavior.
 */
package com.dorrotra.camerascanner.qrcode.result

import com.renrazo.mvp.BasePresenter

class ResultPresenterImpl : BasePresenter<ResultMvp.ResultView>(), ResultMvp.ResultPresenter
