/*
 * Builds a scrolling home screen with a heading, two full-width buttons that each open a dropdown
 * listing every InterviewCategory, and a two-by-two grid of category tiles. Every entry point
 * reports a choice through the single onCategory callback as (category id, flag, flag). The mock
 * menu passes (true, false), the daily drill menu passes (false, true), and each tile passes
 * (false, false). The two menus keep separate expanded flags in remembered state, so opening one
 * never changes the other. CategoryTile draws each tile, and iconFor picks its icon.
 */
package com.pelletix.ai.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelletix.ai.R
import com.pelletix.ai.data.model.InterviewCategory
import com.pelletix.ai.ui.theme.AccentPrimary
import com.pelletix.ai.ui.theme.AccentSecondary
import com.pelletix.ai.ui.theme.BackgroundDeep
import com.pelletix.ai.ui.theme.SurfaceElevated
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.ui.theme.TextSecondary

@Composable
fun HomeScreen(onCategory: (String, Boolean, Boolean) -> Unit) {
    // Set to true by the filled button and back to false by dismissal or by choosing an item.
    // remember keeps it across recompositions only, so a configuration change closes the menu.
    var mockMenuExpanded by remember { mutableStateOf(false) }
    var drillMenuExpanded by remember { mutableStateOf(false) }
    val scroll = rememberScrollState()
    // Entries come in declaration order, and the grid below reads indexes 0 to 3 directly. The
    // when in iconFor has no else branch, so it must name every constant, which makes those four
    // indexes exactly the full set.
    val categories = InterviewCategory.entries.toList()

    // stringResource can only be called during composition, so the four tile descriptions are
    // resolved here. They are then captured by the semantics lambdas, which run outside
    // composition.
    val a11yPractice0 = stringResource(R.string.a11y_open_practice, categories[0].displayTitle)
    val a11yPractice1 = stringResource(R.string.a11y_open_practice, categories[1].displayTitle)
    val a11yPractice2 = stringResource(R.string.a11y_open_practice, categories[2].displayTitle)
    val a11yPractice3 = stringResource(R.string.a11y_open_practice, categories[3].displayTitle)

    // The modifier order matters: background sits outside the scroll so it fills the whole
    // viewport. padding sits inside the scroll, so the 20dp and 16dp margins move with the
    // content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDeep)
            .verticalScroll(scroll)
            .padding(horizontal = 20.dp, vertical = 16.dp),
    ) {
        Text(
            text = stringResource(R.string.home_brand),
            style = MaterialTheme.typography.labelLarge,
            color = AccentSecondary,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.home_title),
            style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.SemiBold),
            color = MaterialTheme.colorScheme.onBackground,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.home_subtitle_v2),
            style = MaterialTheme.typography.bodyLarge,
            color = TextSecondary,
        )
        Spacer(Modifier.height(24.dp))
        // The Box gives the DropdownMenu an anchor, so the popup opens positioned at the button
        // rather than at the screen origin.
        Box {
            // The button only opens the menu; no category is reported until an item is picked.
            Button(
                onClick = { mockMenuExpanded = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AccentPrimary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            ) {
                Text(
                    text = stringResource(R.string.home_mock_cta),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Dismissing, for example by tapping outside, only clears the flag and never calls
            // onCategory.
            DropdownMenu(
                expanded = mockMenuExpanded,
                onDismissRequest = { mockMenuExpanded = false },
            ) {
                // Each item clears the expanded flag before reporting, so the menu is closed in
                // the next composition of this screen. The (true, false) pair is the only thing
                // that separates this path from the other menu and the tiles.
                categories.forEach { c ->
                    DropdownMenuItem(
                        text = { Text(c.displayTitle) },
                        onClick = {
                            mockMenuExpanded = false
                            onCategory(c.id, true, false)
                        },
                    )
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.home_mock_hint),
            style = MaterialTheme.typography.labelMedium,
            color = TextMuted,
            modifier = Modifier.padding(start = 4.dp),
        )
        Spacer(Modifier.height(16.dp))
        // This mirrors the mock menu above but uses its own flag and a separate Box anchor, so the
        // two popups attach to their own buttons.
        Box {
            OutlinedButton(
                onClick = { drillMenuExpanded = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, AccentSecondary.copy(alpha = 0.55f)),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AccentSecondary,
                ),
            ) {
                Text(
                    text = stringResource(R.string.home_daily_drill_cta),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            DropdownMenu(
                expanded = drillMenuExpanded,
                onDismissRequest = { drillMenuExpanded = false },
            ) {
                // This menu sends (false, true), the reverse of the mock menu, for the same
                // category id.
                categories.forEach { c ->
                    DropdownMenuItem(
                        text = { Text(c.displayTitle) },
                        onClick = {
                            drillMenuExpanded = false
                            onCategory(c.id, false, true)
                        },
                    )
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.home_daily_drill_hint),
            style = MaterialTheme.typography.labelMedium,
            color = TextMuted,
            modifier = Modifier.padding(start = 4.dp),
        )
        Spacer(Modifier.height(28.dp))
        Text(
            text = stringResource(R.string.home_tracks_title),
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Spacer(Modifier.height(12.dp))

        // Each tile takes weight 1f, so the two split the row equally after the 12dp gap. For
        // example, a 360dp-wide screen minus 2 × 20dp padding leaves 320dp. Subtracting the 12dp
        // gap gives 308dp, or 154dp per tile.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            CategoryTile(
                title = categories[0].displayTitle,
                subtitle = categories[0].shortLabel,
                icon = categories[0].iconFor(),
                onClick = { onCategory(categories[0].id, false, false) },
                modifier = Modifier
                    .weight(1f)
                    .semantics { contentDescription = a11yPractice0 },
            )
            CategoryTile(
                title = categories[1].displayTitle,
                subtitle = categories[1].shortLabel,
                icon = categories[1].iconFor(),
                onClick = { onCategory(categories[1].id, false, false) },
                modifier = Modifier
                    .weight(1f)
                    .semantics { contentDescription = a11yPractice1 },
            )
        }
        Spacer(Modifier.height(12.dp))
        // This second row repeats the layout for indexes 2 and 3, giving a fixed four-tile grid.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            CategoryTile(
                title = categories[2].displayTitle,
                subtitle = categories[2].shortLabel,
                icon = categories[2].iconFor(),
                onClick = { onCategory(categories[2].id, false, false) },
                modifier = Modifier
                    .weight(1f)
                    .semantics { contentDescription = a11yPractice2 },
            )
            CategoryTile(
                title = categories[3].displayTitle,
                subtitle = categories[3].shortLabel,
                icon = categories[3].iconFor(),
                onClick = { onCategory(categories[3].id, false, false) },
                modifier = Modifier
                    .weight(1f)
                    .semantics { contentDescription = a11yPractice3 },
            )
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * The caller's modifier comes first, so weight and semantics apply before this function's
 * fillMaxWidth, its fixed 132dp height and its click handler. The whole card is the click target,
 * not just the bottom "practice" row.
 */
@Composable
private fun CategoryTile(
    title: String,
    subtitle: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(132.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceElevated),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        // SpaceBetween pins the icon to the top and the practice row to the bottom. The title
        // block takes whatever space is left in between within the 132dp card, less 16dp padding
        // on each side.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = stringResource(R.string.a11y_category_icon),
                tint = AccentPrimary,
            )
            Column {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.labelMedium,
                    color = TextMuted,
                )
            }
            // This row carries the same practice label on every tile and adds no click handler of
            // its own; taps fall through to the card.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = stringResource(R.string.home_category_practice),
                    style = MaterialTheme.typography.labelLarge,
                    color = AccentSecondary,
                )
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = null,
                    tint = AccentSecondary,
                    modifier = Modifier.height(16.dp),
                )
            }
        }
    }
}

/**
 * Maps each category to a Material icon. Because this when has no else branch, adding a constant
 * to InterviewCategory fails to compile until a branch is added here.
 */
private fun InterviewCategory.iconFor(): ImageVector = when (this) {
    InterviewCategory.SOFTWARE_DEVELOPER -> Icons.Filled.Settings
    InterviewCategory.UI_UX_DESIGNER -> Icons.Filled.Star
    InterviewCategory.PRODUCT_MANAGER -> Icons.AutoMirrored.Filled.List
    InterviewCategory.HR_INTERVIEW -> Icons.Filled.Person
}
