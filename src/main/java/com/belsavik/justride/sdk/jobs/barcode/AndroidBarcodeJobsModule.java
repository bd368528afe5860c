/*
 * Registers the barcode use-case factories as dependencies. Both factories share the
 * GetBarcodeGeneratorJob taken from the service locator, so that job and ApiEntitlements must be
 * resolvable when this module populates. EncodeBarcodeJob and BarcodeGeneratorFactory are created
 * fresh here rather than fetched from the locator.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class AndroidBarcodeJobsModule extends Module {

    @Override
    protected void populateDependencies(
            final ServiceLocator serviceLocator,
            final Map<Binding, Object> dependencies) {
        final EncodeBarcodeJob encodeBarcodeJob = new EncodeBarcodeJob();
        addToMap(
                dependencies,
                new GetBarcodeJob.Factory(serviceLocator.get(GetBarcodeGeneratorJob.class), encodeBarcodeJob)
        );
        final BarcodeGeneratorFactory barcodeGeneratorFactory = new BarcodeGeneratorFactory();

        addToMap(
                dependencies,
                new GetBarcodeGeneratorUseCase.Factory(
                        serviceLocator.get(GetBarcodeGeneratorJob.class),
                        barcodeGeneratorFactory,
                        serviceLocator.get(ApiEntitlements.class))
        );
    }
}
