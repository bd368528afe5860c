// Stand-in for the ticketing SDK: the dependencies of its jobs and screens, bound before the
// other modules (AndroidBarcodeJobsModule reads GetBarcodeGeneratorJob and ApiEntitlements).
package com.belsavik.justride.sdk.service_locator.module;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.jobs.AndroidJobExecutor;
import com.belsavik.justride.sdk.jobs.barcode.GenerateDynamicPayloadJob;
import com.belsavik.justride.sdk.jobs.barcode.GetBarcodeGeneratorJob;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterAvailableTicketsFunction;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterHistoricalTicketsFunction;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.AvailableTicketsPrimaryStrategyFactory;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetWalletJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.platform.log.PlatformLog;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.ui.configuration.UiConfiguration;
import com.belsavik.justride.sdk.ui.configuration.UiConfigurationHelper;
import com.belsavik.justride.sdk.ui.features.ticket.multi_rider.MultiRiderPagerAdapter;
import com.belsavik.justride.sdk.ui.features.ticket.multi_rider.MultiRiderPresenter;
import com.belsavik.justride.sdk.ui.features.wallet.WalletListAdapter;
import com.belsavik.justride.sdk.ui.features.wallet.WalletPresenter;

import java.util.Map;

public class SdkModule extends Module {
    private final AndroidJustRideSdk sdk;

    public SdkModule(AndroidJustRideSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    protected void populateDependencies(ServiceLocator serviceLocator, Map<Binding, Object> dependencies) {
        UiConfiguration uiConfiguration = sdk.getUiConfiguration();
        UiConfigurationHelper helper = new UiConfigurationHelper();
        addToMap(dependencies, new GetBarcodeGeneratorJob(new GenerateDynamicPayloadJob(), new GetTicketJob(sdk.getWallet())));
        addToMap(dependencies, new ApiEntitlements(sdk.getConfiguration()));
        addToMap(dependencies, new WalletPresenter.Factory(uiConfiguration, helper, new AndroidJobExecutor(),
                new GetWalletJob(sdk.getWallet()), new SyncTicketsJobExecutor(sdk), new FilterAvailableTicketsFunction.Factory(),
                new FilterHistoricalTicketsFunction(), new WalletListAdapter.Factory(uiConfiguration.getWalletScreenConfiguration(), helper),
                new AvailableTicketsPrimaryStrategyFactory()));
        addToMap(dependencies, new MultiRiderPresenter.Factory(uiConfiguration, helper,
                new MultiRiderPagerAdapter.Factory(new PlatformLog())));
    }
}
