package exchange.honeymoney.berizakaz.ui.navigation

import androidx.lifecycle.ViewModel
import exchange.honeymoney.berizakaz.service.AppUpdateChecker
import javax.inject.Inject

/** Тонкая обёртка, дающая доступ к AppUpdateChecker через ViewModel. */
class UpdateCheckHelper @Inject constructor(val checker: AppUpdateChecker) : ViewModel()
