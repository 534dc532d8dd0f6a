package com.synevik.library.repository

import kotlinx.coroutines.CoroutineScope

class Repository {
    private val logout: suspend CoroutineScope.() -> Unit = {
        domainRepository.getDomain()?.run {
            secureRepository.clearSession(this)
            customerRepository.clearLastChat()
        }
        memoryRepository.clear()
    }

    private val reset: suspend CoroutineScope.() -> Unit = {}
}
