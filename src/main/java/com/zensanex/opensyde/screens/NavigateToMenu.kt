/*
 * This callable click handler navigates the held NavController to the route named by the menu's
 * title.
 */
package com.zensanex.opensyde.screens

import androidx.navigation.NavController
import com.zensanex.opensyde.activity.BottomNavItem

internal class NavigateToMenu(
    private val navController: NavController,
    private val menu: BottomNavItem
) :() -> Unit
{
    override operator fun invoke()
    {
        navController.navigate(menu.title)
    }
}
