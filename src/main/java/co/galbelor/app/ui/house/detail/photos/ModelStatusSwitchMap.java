/*
 * Holds two lookup tables indexed by ModelStatus ordinal, each sized to the number of ModelStatus
 * values. The first maps PROCESSING to 1, and the second maps UPLOADING to 1 and LOCAL_CREATED to
 * 2. Every other entry stays 0.
 */
package co.galbelor.app.ui.house.detail.photos;

import co.galbelor.app.data.models.ModelStatus;

public final class ModelStatusSwitchMap {
    public static final int[] $SwitchMap$co$galbelor$app$data$models$ModelStatus = new int[ModelStatus.values().length];
    public static final int[] $SwitchMap$co$galbelor$app$data$models$ModelStatus$;

    static {
        $SwitchMap$co$galbelor$app$data$models$ModelStatus[ModelStatus.PROCESSING.ordinal()] = 1;
        $SwitchMap$co$galbelor$app$data$models$ModelStatus$ = new int[ModelStatus.values().length];
        $SwitchMap$co$galbelor$app$data$models$ModelStatus$[ModelStatus.UPLOADING.ordinal()] = 1;
        $SwitchMap$co$galbelor$app$data$models$ModelStatus$[ModelStatus.LOCAL_CREATED.ordinal()] = 2;
    }
}
