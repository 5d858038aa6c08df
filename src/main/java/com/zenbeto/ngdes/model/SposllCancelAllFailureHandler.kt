/*
 * Shows only the message as a toast. The QueryStopOrdersByStatusData list passed alongside it is
 * not read, and the progress dialog is left unchanged.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil
import java.util.ArrayList

internal object SposllCancelAllFailureHandler: (DetailDataResult<ArrayList<NewPerpetualTradeViewModel.QueryStopOrdersByStatusData>>?, String) -> Unit {
  override operator fun invoke(data: DetailDataResult<ArrayList<NewPerpetualTradeViewModel.QueryStopOrdersByStatusData>>?, msg: String) {
                    ToastUtil.showMessage(msg)
                
  }
}
