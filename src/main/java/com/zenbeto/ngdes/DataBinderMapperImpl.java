/*
 * Turns an inflated layout's root view into its generated binding class and answers the data
 * binding library's reverse lookups. A resource layout id first goes through
 * INTERNAL_LAYOUT_ID_LOOKUP to a local number from 1 to 14, which picks the switch case. The root
 * view's tag must then equal that layout's tag string, or the call throws. getLayoutId goes the
 * other way, from tag string to resource id, and convertBrIdToString goes from a BR id to its
 * variable name. For a layout this mapper does not know, these return null or 0 rather than
 * failing.
 */
package com.zenbeto.ngdes;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenbeto.ngdes.databinding.ActivityAddPaymentBindingImpl;
import com.zenbeto.ngdes.databinding.ActivityAssetBalanceProfitApplyBindingImpl;
import com.zenbeto.ngdes.databinding.ActivityAssetBalanceProfitRecordsDetailBindingImpl;
import com.zenbeto.ngdes.databinding.DialogFiatOrderRecordFilterBindingImpl;
import com.zenbeto.ngdes.databinding.DialogSecurityVerifyPaymentBindingImpl;
import com.zenbeto.ngdes.databinding.FragmentAssetAccountBindingImpl;
import com.zenbeto.ngdes.databinding.FragmentSellFiatBindingImpl;
import com.zenbeto.ngdes.databinding.ViewAssetBalanceQaBindingImpl;
import com.zenbeto.ngdes.databinding.ViewAssetTransFlowRecordsBindingImpl;
import com.zenbeto.ngdes.databinding.ViewAssetFlowRecordsBindingImpl;
import com.zenbeto.ngdes.databinding.ViewFavoriteBindingImpl;
import com.zenbeto.ngdes.databinding.ViewFiatOrderBindingImpl;
import com.zenbeto.ngdes.databinding.ViewFiatOrderRecordBindingImpl;
import com.zenbeto.ngdes.databinding.ViewHomeBindingImpl;
import java.util.HashMap;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * must stay free to mean an unknown layout. Each number is both a value in
   * INTERNAL_LAYOUT_ID_LOOKUP and a case label in getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYADDPAYMENT = 1;

  private static final int LAYOUT_ACTIVITYASSETBALANCEPROFITAPPLY = 2;

  private static final int LAYOUT_ACTIVITYASSETBALANCEPROFITRECORDSDETAIL = 3;

  private static final int LAYOUT_DIALOGFIATORDERRECORDFILTER = 4;

  private static final int LAYOUT_DIALOGSECURITYVERIFYPAYMENT = 5;

  private static final int LAYOUT_FRAGMENTASSETACCOUNT = 6;

  private static final int LAYOUT_FRAGMENTSELLFIAT = 7;

  private static final int LAYOUT_VIEWASSETBALANCEQA = 8;

  private static final int LAYOUT_VIEWASSETTRANSFLOWRECORDS = 9;

  private static final int LAYOUT_VIEWASSETTRANSRECORDS = 10;

  private static final int LAYOUT_VIEWFAVORITE = 11;

  private static final int LAYOUT_VIEWFIATORDER = 12;

  private static final int LAYOUT_VIEWFIATORDERRECORD = 13;

  private static final int LAYOUT_VIEWHOME = 14;

  /**
   * Keyed by the R.layout resource ids, whose values are neither small nor contiguous, hence a
   * sparse array. The capacity of 14 matches the fourteen puts below, one per layout this mapper
   * binds.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    // Each put pairs a resource id with its local number; two layouts given the same local number
    // would both reach the same switch case and the same tag check.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.activity_add_payment, LAYOUT_ACTIVITYADDPAYMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.activity_asset_balance_profit_apply, LAYOUT_ACTIVITYASSETBALANCEPROFITAPPLY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.activity_asset_balance_profit_records_detail, LAYOUT_ACTIVITYASSETBALANCEPROFITRECORDSDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.dialog_fiat_order_record_filter, LAYOUT_DIALOGFIATORDERRECORDFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.dialog_security_verify_payment, LAYOUT_DIALOGSECURITYVERIFYPAYMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.fragment_asset_account, LAYOUT_FRAGMENTASSETACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.fragment_sell_fiat, LAYOUT_FRAGMENTSELLFIAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.view_asset_balance_qa, LAYOUT_VIEWASSETBALANCEQA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.view_asset_trans_flow_records, LAYOUT_VIEWASSETTRANSFLOWRECORDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.view_asset_trans_records, LAYOUT_VIEWASSETTRANSRECORDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.view_favorite, LAYOUT_VIEWFAVORITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.view_fiat_order, LAYOUT_VIEWFIATORDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.view_fiat_order_record, LAYOUT_VIEWFIATORDERRECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenbeto.ngdes.R.layout.view_home, LAYOUT_VIEWHOME);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.fragment_sell_fiat gives 7, while the id of a layout not listed above
    // is absent and gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown layouts skip the tag check entirely and fall through to return null, so an untagged
    // view only fails when its layout is one of these fourteen.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is the only check that the view came from the expected layout, so a missing tag is
      // an error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADDPAYMENT: {
          // The tag is compared with equals, not by prefix: a root tagged
          // "layout/activity_add_payment_0" binds, while anything else, such as
          // "layout/activity_add_payment_1", reaches the throw below; every case follows this
          // pattern.
          if ("layout/activity_add_payment_0".equals(tag)) {
            return new ActivityAddPaymentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_payment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYASSETBALANCEPROFITAPPLY: {
          if ("layout/activity_asset_balance_profit_apply_0".equals(tag)) {
            return new ActivityAssetBalanceProfitApplyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_asset_balance_profit_apply is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYASSETBALANCEPROFITRECORDSDETAIL: {
          if ("layout/activity_asset_balance_profit_records_detail_0".equals(tag)) {
            return new ActivityAssetBalanceProfitRecordsDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_asset_balance_profit_records_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFIATORDERRECORDFILTER: {
          if ("layout/dialog_fiat_order_record_filter_0".equals(tag)) {
            return new DialogFiatOrderRecordFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fiat_order_record_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSECURITYVERIFYPAYMENT: {
          if ("layout/dialog_security_verify_payment_0".equals(tag)) {
            return new DialogSecurityVerifyPaymentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_security_verify_payment is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTASSETACCOUNT: {
          if ("layout/fragment_asset_account_0".equals(tag)) {
            return new FragmentAssetAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_asset_account is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSELLFIAT: {
          if ("layout/fragment_sell_fiat_0".equals(tag)) {
            return new FragmentSellFiatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sell_fiat is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWASSETBALANCEQA: {
          if ("layout/view_asset_balance_qa_0".equals(tag)) {
            return new ViewAssetBalanceQaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_asset_balance_qa is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWASSETTRANSFLOWRECORDS: {
          if ("layout/view_asset_trans_flow_records_0".equals(tag)) {
            return new ViewAssetTransFlowRecordsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_asset_trans_flow_records is invalid. Received: " + tag);
        }
        // The layout view_asset_trans_records is bound by ViewAssetFlowRecordsBindingImpl, whose
        // class name does not follow the layout name, unlike every other case here.
        case  LAYOUT_VIEWASSETTRANSRECORDS: {
          if ("layout/view_asset_trans_records_0".equals(tag)) {
            return new ViewAssetFlowRecordsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_asset_trans_records is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWFAVORITE: {
          if ("layout/view_favorite_0".equals(tag)) {
            return new ViewFavoriteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_favorite is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWFIATORDER: {
          if ("layout/view_fiat_order_0".equals(tag)) {
            return new ViewFiatOrderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_fiat_order is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWFIATORDERRECORD: {
          if ("layout/view_fiat_order_record_0".equals(tag)) {
            return new ViewFiatOrderRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_fiat_order_record is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOME: {
          if ("layout/view_home_0".equals(tag)) {
            return new ViewHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_home is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layout id outside the fourteen, because each local number 1 to 14 has a
    // case, and every case either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here has a merge root, so none binds from several views.
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: "layout/view_home_0" gives R.layout.view_home. A
   * null tag returns 0 before the map is consulted, and an unlisted string misses in the map and
   * also gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed here, so the null test has to come first, or a miss would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so BR.item (2) gives "item", while 1, which
    // BR does not define, gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Kept in a nested class so the table is built only when convertBrIdToString first touches it,
   * since Java initialises a class on first use.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 3 matches the three BR ids; a new BR constant needs its own put here, or its
     * name lookup returns null.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.item, "item");
      sKeys.put(BR.order, "order");
    }
  }

  /**
   * Initialised on first use, like InnerBrLookup, so the fourteen puts run only when getLayoutId
   * is first called.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The keys must be the same tag strings that getDataBinder compares against; if a string is
     * renamed in only one place, getLayoutId and getDataBinder disagree about that layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout/activity_add_payment_0", com.zenbeto.ngdes.R.layout.activity_add_payment);
      sKeys.put("layout/activity_asset_balance_profit_apply_0", com.zenbeto.ngdes.R.layout.activity_asset_balance_profit_apply);
      sKeys.put("layout/activity_asset_balance_profit_records_detail_0", com.zenbeto.ngdes.R.layout.activity_asset_balance_profit_records_detail);
      sKeys.put("layout/dialog_fiat_order_record_filter_0", com.zenbeto.ngdes.R.layout.dialog_fiat_order_record_filter);
      sKeys.put("layout/dialog_security_verify_payment_0", com.zenbeto.ngdes.R.layout.dialog_security_verify_payment);
      sKeys.put("layout/fragment_asset_account_0", com.zenbeto.ngdes.R.layout.fragment_asset_account);
      sKeys.put("layout/fragment_sell_fiat_0", com.zenbeto.ngdes.R.layout.fragment_sell_fiat);
      sKeys.put("layout/view_asset_balance_qa_0", com.zenbeto.ngdes.R.layout.view_asset_balance_qa);
      sKeys.put("layout/view_asset_trans_flow_records_0", com.zenbeto.ngdes.R.layout.view_asset_trans_flow_records);
      sKeys.put("layout/view_asset_trans_records_0", com.zenbeto.ngdes.R.layout.view_asset_trans_records);
      sKeys.put("layout/view_favorite_0", com.zenbeto.ngdes.R.layout.view_favorite);
      sKeys.put("layout/view_fiat_order_0", com.zenbeto.ngdes.R.layout.view_fiat_order);
      sKeys.put("layout/view_fiat_order_record_0", com.zenbeto.ngdes.R.layout.view_fiat_order_record);
      sKeys.put("layout/view_home_0", com.zenbeto.ngdes.R.layout.view_home);
    }
  }
}
