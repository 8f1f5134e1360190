package com.miritro.app.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// TODO(Log in, sign up, guest, account gate: UserRepository against a stand-in backend)
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onNavigateToSignUp: () -> Unit, onNavigateToOnboarding: () -> Unit) {
    Text("Log in")
}

// TODO(Log in, sign up, guest, account gate: UserRepository against a stand-in backend)
@Composable
fun SignUpScreen(onSignUpSuccess: () -> Unit, onNavigateToLogin: () -> Unit, onNavigateToOnboarding: () -> Unit) {
    Text("Sign up")
}
