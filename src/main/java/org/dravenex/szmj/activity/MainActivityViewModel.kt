/*
 * ViewModel that refreshes data through AppRepository in viewModelScope. It posts true to
 * resultLiveData once MediaDataStore reports it is loaded and valid. Observers see null until
 * then, and nothing is posted on failure.
 */
package org.dravenex.szmj.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.common.AppRepository
import app.common.Logger
import app.media.MediaDataStore
import app.state.LoadState
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MainActivityViewModel : ViewModel() {

    val resultLiveData = MutableLiveData<Boolean?>(null)
    /**
     * Holds only the latest launch, so cancelJob cancels that one; an earlier job left running by
     * a repeated loadSzzdData call is not cancelled.
     */
    private var job: Job? = null

    fun cancelJob() {
        job?.cancel()
    }

    fun loadSzzdData() {

        job = viewModelScope.launch {

            val downloadOk = AppRepository.refreshSzzdData()

            val isSzzdDataValid = MediaDataStore.instance.isDataValid()

            Logger.log("MAVM-getSzzdData-launch's result[isActive, downloadOk, isSzzdDataValid] = $isActive $downloadOk $isSzzdDataValid")

            // isActive stops a cancelled job from posting. downloadOk and the first validity read
            // are only logged; the state is read again here.
            if (isActive && MediaDataStore.instance.loadState == LoadState.LOADED && MediaDataStore.instance.isDataValid()) {
                resultLiveData.postValue(true)
            }
        }
    }

    class Factory : ViewModelProvider.NewInstanceFactory() {
        override fun <T: ViewModel> create(modelClass: Class<T>): T {
            // This is an unchecked cast: it returns a MainActivityViewModel whatever modelClass is
            // requested.
            return MainActivityViewModel() as T
        }
    }
}
