package exchange.honeymoney.berizakaz.ui.navigation

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.service.AppUpdateChecker
import javax.inject.Inject

/** Тонкая обёртка, дающая доступ к AppUpdateChecker через ViewModel. */
@HiltViewModel
class UpdateCheckHelper @Inject constructor(val checker: AppUpdateChecker) : ViewModel()
