package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.RadiologyOrder;

/**
 * Both methods are abstract, so every implementer must handle both the error and the result.
 */
public interface RadiologyView {

    void showErrorMessage(String s);

    void setRadiologyOrders(RadiologyOrder radiologyOrder);

}
