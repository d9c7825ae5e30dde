/*
 * Renders a scrollable profile and settings page driven by the view model's uiState, which is
 * collected as lifecycle-aware state so each field change recomposes the screen. Every control
 * reads its current value from uiState and sends changes back, either through viewModel setters or
 * through callbacks built from the view model. The screen keeps no state of its own besides the
 * scroll position, so a control changes only after the view model publishes the new value. The
 * private composables below are the layout building blocks: section headers, bordered group cards,
 * toggle rows, radio-style choice rows and pill selectors. They share the shape constants at the
 * top, so cards and inner items keep matching corner radii.
 */
package com.pelletix.ai.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelletix.ai.R
import com.pelletix.ai.data.model.PracticeLanguage
import com.pelletix.ai.tts.TtsVoiceLocale
import com.pelletix.ai.ui.theme.AccentPrimary
import com.pelletix.ai.ui.theme.AccentSecondary
import com.pelletix.ai.ui.theme.BackgroundDeep
import com.pelletix.ai.ui.theme.OutlineMuted
import com.pelletix.ai.ui.theme.SurfaceCard
import com.pelletix.ai.ui.theme.SurfaceElevated
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.ui.theme.TextSecondary
import com.pelletix.ai.viewmodel.ProfileViewModel

/**
 * Corner radius shared by SettingsGroupCard and AiInfoOutlinedCard, so both kinds of section card
 * look alike; the hero card uses its own 24dp radius instead.
 */
private val ProfileCardShape = RoundedCornerShape(20.dp)

/**
 * Used by the choice rows and by both multi-line text fields.
 */
private val InnerItemShape = RoundedCornerShape(12.dp)

/**
 * Same 12dp radius as InnerItemShape, but kept as a separate value so pills can be restyled
 * without touching choice rows and text fields.
 */
private val PillShape = RoundedCornerShape(12.dp)

@Composable
fun ProfileScreen(viewModel: ProfileViewModel) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, so
    // updates are not rendered while the screen is in the background; on return, uiState holds the
    // latest value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Modifier order matters here: background comes before verticalScroll, so the dark fill covers
    // the viewport. Padding comes after verticalScroll, so the 20dp inset belongs to the scrolled
    // content and moves with it rather than staying fixed at the viewport edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDeep)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 20.dp),
    ) {
        Text(
            text = stringResource(R.string.profile_title),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.SemiBold),
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.profile_subtitle),
            color = TextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(modifier = Modifier.height(22.dp))

        // Name, headline and email come straight from uiState; the hero card takes no callbacks,
        // so it is read-only here.
        ProfileHeroCard(uiState.displayName, uiState.headline, uiState.email)

        // SettingsSectionHeader adds its own 26dp top spacer, which is why no Spacer sits between
        // the hero card and this header.
        SettingsSectionHeader(stringResource(R.string.profile_section_general))
        SettingsGroupCard {
            // Each of the three toggles gets a callback built from the view model rather than an
            // inline lambda. The Switch calls it with the new Boolean, and the row shows the
            // change only once uiState comes back with the updated flag.
            SettingsToggleRow(
                title = stringResource(R.string.profile_notif_title),
                subtitle = stringResource(R.string.profile_notif_sub),
                checked = uiState.notificationsEnabled,
                onCheckedChange = ProfileNotificationsSetter(viewModel),
            )
            SettingsGroupDivider()
            SettingsToggleRow(
                title = stringResource(R.string.profile_sound_title),
                subtitle = stringResource(R.string.profile_sound_sub),
                checked = uiState.soundEnabled,
                onCheckedChange = ProfileSoundSetter(viewModel),
            )
            SettingsGroupDivider()
            SettingsToggleRow(
                title = stringResource(R.string.profile_motion_title),
                subtitle = stringResource(R.string.profile_motion_sub),
                checked = uiState.reduceMotion,
                onCheckedChange = ProfileReduceMotionSetter(viewModel),
            )
        }

        SettingsSectionHeader(stringResource(R.string.profile_section_interview))
        SettingsGroupCard {
            // The choice rows form a single-select group: each row's selected flag compares
            // uiState.practiceLanguage with one enum entry, so at most one row is highlighted. If
            // the value is an entry other than EN, BN or HI, none is.
            SettingsSubsectionTitle(stringResource(R.string.profile_practice_lang_title))
            SettingsSubsectionCaption(stringResource(R.string.profile_practice_lang_sub))
            SettingsChoiceRow(
                label = stringResource(R.string.profile_practice_lang_en),
                selected = uiState.practiceLanguage == PracticeLanguage.EN,
                onClick = { viewModel.setPracticeLanguage(PracticeLanguage.EN) },
            )
            Spacer(modifier = Modifier.height(6.dp))
            SettingsChoiceRow(
                label = stringResource(R.string.profile_practice_lang_bn),
                selected = uiState.practiceLanguage == PracticeLanguage.BN,
                onClick = { viewModel.setPracticeLanguage(PracticeLanguage.BN) },
            )
            Spacer(modifier = Modifier.height(6.dp))
            SettingsChoiceRow(
                label = stringResource(R.string.profile_practice_lang_hi),
                selected = uiState.practiceLanguage == PracticeLanguage.HI,
                onClick = { viewModel.setPracticeLanguage(PracticeLanguage.HI) },
            )
            // The spacing of 18dp above and 14dp below the divider separates subsections; the same
            // pattern repeats before each later subsection in these cards.
            Spacer(modifier = Modifier.height(18.dp))
            SettingsGroupDivider()
            Spacer(modifier = Modifier.height(14.dp))
            SettingsSubsectionTitle(stringResource(R.string.profile_seniority_title))
            SettingsSubsectionCaption(stringResource(R.string.profile_seniority_sub))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each pair maps a stored string key to a label resource. The key, not the label,
                // is compared with uiState.practiceSeniority and sent to setPracticeSeniority. For
                // example, tapping the middle pill calls setPracticeSeniority("mid"), and that
                // pill is drawn as selected only once uiState.practiceSeniority equals "mid". A
                // value spelled differently, such as "Mid", matches no pill.
                listOf(
                    "junior" to R.string.profile_seniority_junior,
                    "mid" to R.string.profile_seniority_mid,
                    "senior" to R.string.profile_seniority_senior,
                ).forEach { (key, labelRes) ->
                    SelectablePill(
                        text = stringResource(labelRes),
                        selected = uiState.practiceSeniority == key,
                        onClick = { viewModel.setPracticeSeniority(key) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            Spacer(modifier = Modifier.height(18.dp))
            SettingsGroupDivider()
            Spacer(modifier = Modifier.height(14.dp))
            SettingsSubsectionTitle(stringResource(R.string.profile_company_title))
            SettingsSubsectionCaption(stringResource(R.string.profile_company_sub))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Uses the same key-to-label pattern as seniority; the keys are matched against
                // uiState.practiceCompanyType by exact string equality.
                listOf(
                    "startup" to R.string.profile_company_startup,
                    "midsize" to R.string.profile_company_midsize,
                    "enterprise" to R.string.profile_company_enterprise,
                ).forEach { (key, labelRes) ->
                    SelectablePill(
                        text = stringResource(labelRes),
                        selected = uiState.practiceCompanyType == key,
                        onClick = { viewModel.setPracticeCompanyType(key) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            Spacer(modifier = Modifier.height(18.dp))
            SettingsGroupDivider()
            Spacer(modifier = Modifier.height(14.dp))
            SettingsSubsectionTitle(stringResource(R.string.profile_job_target_title))
            SettingsSubsectionCaption(stringResource(R.string.profile_job_target_sub))
            Spacer(modifier = Modifier.height(6.dp))
            // The field is controlled: it shows uiState.jobDescription, and each edit goes through
            // the setter, so typed text appears only after the view model publishes it back.
            // minLines 3 and maxLines 6 bound the visible height, and longer text scrolls inside
            // the field.
            OutlinedTextField(
                value = uiState.jobDescription,
                onValueChange = ProfileJobDescriptionSetter(viewModel),
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.profile_job_desc_label)) },
                placeholder = { Text(stringResource(R.string.profile_job_desc_placeholder)) },
                shape = InnerItemShape,
                maxLines = 6,
                minLines = 3,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = AccentPrimary,
                    unfocusedBorderColor = OutlineMuted.copy(alpha = 0.55f),
                    cursorColor = AccentSecondary,
                    focusedLabelColor = AccentSecondary,
                ),
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Uses the same controlled-field setup as the job description, bound to
            // uiState.resumeSnippet.
            OutlinedTextField(
                value = uiState.resumeSnippet,
                onValueChange = ProfileResumeSnippetSetter(viewModel),
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.profile_resume_label)) },
                placeholder = { Text(stringResource(R.string.profile_resume_placeholder)) },
                shape = InnerItemShape,
                maxLines = 6,
                minLines = 3,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = AccentPrimary,
                    unfocusedBorderColor = OutlineMuted.copy(alpha = 0.55f),
                    cursorColor = AccentSecondary,
                    focusedLabelColor = AccentSecondary,
                ),
            )
        }

        SettingsSectionHeader(stringResource(R.string.profile_section_ai_info))
        // A static informational card; it reads nothing from uiState and has no controls.
        AiInfoOutlinedCard()

        SettingsSectionHeader(stringResource(R.string.profile_section_voice))
        SettingsGroupCard {
            SettingsSubsectionTitle(stringResource(R.string.profile_tts_title))
            SettingsSubsectionCaption(stringResource(R.string.profile_tts_subtitle))
            // Uses the same single-select pattern as the practice language rows, here over four
            // TtsVoiceLocale entries compared with uiState.ttsVoiceLocale.
            SettingsChoiceRow(
                label = stringResource(R.string.profile_tts_en_us),
                selected = uiState.ttsVoiceLocale == TtsVoiceLocale.EN_US,
                onClick = { viewModel.setTtsVoiceLocale(TtsVoiceLocale.EN_US) },
            )
            Spacer(modifier = Modifier.height(6.dp))
            SettingsChoiceRow(
                label = stringResource(R.string.profile_tts_en_in),
                selected = uiState.ttsVoiceLocale == TtsVoiceLocale.EN_IN,
                onClick = { viewModel.setTtsVoiceLocale(TtsVoiceLocale.EN_IN) },
            )
            Spacer(modifier = Modifier.height(6.dp))
            SettingsChoiceRow(
                label = stringResource(R.string.profile_tts_bn_bd),
                selected = uiState.ttsVoiceLocale == TtsVoiceLocale.BN_BD,
                onClick = { viewModel.setTtsVoiceLocale(TtsVoiceLocale.BN_BD) },
            )
            Spacer(modifier = Modifier.height(6.dp))
            SettingsChoiceRow(
                label = stringResource(R.string.profile_tts_hi_in),
                selected = uiState.ttsVoiceLocale == TtsVoiceLocale.HI_IN,
                onClick = { viewModel.setTtsVoiceLocale(TtsVoiceLocale.HI_IN) },
            )
            Spacer(modifier = Modifier.height(18.dp))
            SettingsGroupDivider()
            Spacer(modifier = Modifier.height(14.dp))
            SettingsSubsectionTitle(stringResource(R.string.profile_tts_speed_title))
            SettingsSubsectionCaption(stringResource(R.string.profile_tts_speed_sub))
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Speed keys are strings, not numbers, so they match uiState.ttsSpeedKey only by
                // exact text. "1.0" selects the middle pill, but "1" or "1.00" would select none.
                listOf(
                    "0.75" to R.string.profile_tts_speed_075,
                    "1.0" to R.string.profile_tts_speed_100,
                    "1.25" to R.string.profile_tts_speed_125,
                ).forEach { (key, labelRes) ->
                    SelectablePill(
                        text = stringResource(labelRes),
                        selected = uiState.ttsSpeedKey == key,
                        onClick = { viewModel.setTtsSpeedKey(key) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }

        // The gap before the footer is larger than the gaps between sections, and the trailing
        // 12dp spacer keeps the footer off the bottom padding.
        Spacer(modifier = Modifier.height(28.dp))
        Text(
            text = stringResource(R.string.profile_footer),
            modifier = Modifier.padding(horizontal = 4.dp),
            color = TextMuted,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(modifier = Modifier.height(12.dp))
    }
}

@Composable
private fun SettingsSectionHeader(title: String) {
    // The leading spacer lives inside the header, so every section gets the same 26dp separation
    // from whatever comes before it.
    Spacer(modifier = Modifier.height(26.dp))
    Row(
        modifier = Modifier.padding(start = 2.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A small 3 by 14dp accent bar drawn before the title; clip comes before background, so
        // the fill takes the rounded corners.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(14.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(AccentSecondary.copy(alpha = 0.9f)),
        )
        Text(
            text = title,
            color = AccentSecondary,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.4.sp,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
private fun ProfileHeroCard(displayName: String, headline: String, email: String) {
    // Styled like SettingsGroupCard, but with a 24dp radius, 20dp inner padding and 16dp spacing
    // between its two fixed rows, instead of taking arbitrary content.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceElevated),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, OutlineMuted.copy(alpha = 0.5f)),
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            RowProfile(
                icon = Icons.Default.Person,
                title = displayName,
                subtitle = headline,
            )
            HorizontalDivider(color = OutlineMuted.copy(alpha = 0.45f))
            RowProfile(
                icon = Icons.Default.Email,
                title = stringResource(R.string.profile_contact),
                subtitle = email,
            )
        }
    }
}

/**
 * Because it takes a ColumnScope lambda, callers can place items directly in the card's padded
 * Column, stacked top to bottom, with Column-scoped modifiers available.
 */
@Composable
private fun SettingsGroupCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = ProfileCardShape,
        colors = CardDefaults.cardColors(containerColor = SurfaceElevated),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, OutlineMuted.copy(alpha = 0.5f)),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
            content = content,
        )
    }
}

@Composable
private fun SettingsGroupDivider() {
    // The 2dp vertical padding adds a little space around the line, while zero horizontal padding
    // keeps it spanning the card's full inner width.
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 2.dp),
        color = OutlineMuted.copy(alpha = 0.4f),
    )
}

@Composable
private fun SettingsSubsectionTitle(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall,
    )
}

@Composable
private fun SettingsSubsectionCaption(text: String) {
    // The caption's 10dp bottom padding provides the gap before the first control, so callers add
    // a Spacer after it only when they want extra room.
    Text(
        text = text,
        modifier = Modifier.padding(top = 4.dp, bottom = 10.dp),
        color = TextMuted,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun SettingsToggleRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f) gives the text column all the width left after the Switch, so long subtitles
        // wrap instead of pushing the Switch off the row; the 12dp end padding keeps the text from
        // touching it.
        Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.titleSmall,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                subtitle,
                color = TextMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The Switch is controlled by checked, so it appears flipped only after the caller passes
        // the new value back in.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = AccentPrimary,
                checkedTrackColor = AccentPrimary.copy(alpha = 0.45f),
            ),
        )
    }
}

@Composable
private fun SettingsChoiceRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The Surface and the RadioButton take the same onClick, so tapping anywhere on the row, or on
    // the button itself, triggers the same selection call.
    Surface(
        onClick = onClick,
        shape = InnerItemShape,
        color = if (selected) AccentPrimary.copy(alpha = 0.14f) else SurfaceCard.copy(alpha = 0.35f),
        border = BorderStroke(
            1.dp,
            (if (selected) AccentSecondary else OutlineMuted).copy(alpha = if (selected) 0.45f else 0.35f),
        ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            RadioButton(
                selected = selected,
                onClick = onClick,
                colors = RadioButtonDefaults.colors(
                    selectedColor = AccentPrimary,
                    unselectedColor = TextMuted,
                ),
            )
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

@Composable
private fun SelectablePill(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        modifier =
            modifier.heightIn(min = 44.dp),
        shape = PillShape,
        color = (if (selected) AccentPrimary else SurfaceCard).copy(alpha = if (selected) 0.2f else 0.4f),
        border =
            BorderStroke(
                1.dp,
                if (selected) AccentSecondary.copy(alpha = 0.55f) else OutlineMuted.copy(alpha = 0.4f),
            ),
    ) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Labels may wrap to two lines and are ellipsized after that, since three equal-width
            // pills leave little room for each.
            Text(
                text = text,
                color = if (selected) AccentSecondary else TextSecondary,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
private fun AiInfoOutlinedCard() {
    // Uses a translucent SurfaceCard fill and an accent border rather than the elevated fill of
    // the settings groups, which sets it apart from the cards that hold controls.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = ProfileCardShape,
        colors = CardDefaults.cardColors(containerColor = SurfaceCard.copy(alpha = 0.65f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, AccentSecondary.copy(alpha = 0.35f)),
    ) {
        // The body is split out into AiInfoCardContent, which reuses the subsection title and
        // caption styles for its heading and text.
        AiInfoCardContent()
    }
}

@Composable
private fun AiInfoCardContent() {
    Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp)) {
        SettingsSubsectionTitle(stringResource(R.string.profile_ai_capabilities_title))
        SettingsSubsectionCaption(stringResource(R.string.profile_ai_capabilities_body))
    }
}

@Composable
private fun RowProfile(icon: ImageVector, title: String, subtitle: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // clip comes before background, so the tint is a circle. padding comes after background,
        // so the 12dp sits inside the circle, and its diameter is the icon size plus 24dp.
        Box(
            modifier = Modifier
                .clip(CircleShape)
                .background(AccentPrimary.copy(alpha = 0.18f))
                .padding(12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription is null, so screen readers skip the icon and read only the title
            // and subtitle text.
            Icon(icon, contentDescription = null, tint = AccentSecondary)
        }
        Column {
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                subtitle,
                color = TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
