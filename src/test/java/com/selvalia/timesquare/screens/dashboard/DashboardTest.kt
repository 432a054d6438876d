package com.selvalia.timesquare.screens.dashboard

import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import org.junit.Assert.assertTrue
import org.junit.Test

class DashboardTest : AppTest() {

	@Test
	fun dashboardListsTheServersFestivalsAndOpensOne() {
		launch()
		assertTrue(screen is DashboardScreen)
		waitForText("Summer Dance Forever")
		waitForText("The Loading Dock")
		waitForText("Nova Lights")
		clickText("Summer Dance Forever")
		waitUntil("the festival app opens") { screen is FestivalAppScreen }
	}
}
