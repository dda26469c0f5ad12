/*
 * Two abstract callbacks: one for an error string, one for LabOrder data.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.LabOrder;

public interface LabOrderView {

    void showErrorMessage(String s);

    void setLabOrders(LabOrder labOrder);

}
