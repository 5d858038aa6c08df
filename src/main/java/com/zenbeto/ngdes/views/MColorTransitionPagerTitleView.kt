package com.zenbeto.ngdes.views

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * Tab title whose colour blends from normalColor to selectedColor as its page scrolls in.
 */
class MColorTransitionPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context)
