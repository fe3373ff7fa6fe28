package viewmodel

import androidx.lifecycle.ViewModel

/**
 * State holder of the sign-in screen, kept across configuration changes.
 */
class AuthenticationViewModel : ViewModel()
