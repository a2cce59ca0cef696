/*
 * View model that adds nothing to BaseViewModel.
 */
package com.snail.main.viewmodel

import com.snail.base.BaseViewModel

class RstPageViewModel : BaseViewModel()
