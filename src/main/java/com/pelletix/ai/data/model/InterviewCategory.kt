/*
 * Lists the interview categories, each with a stable id, a full title and a short label.
 */
package com.pelletix.ai.data.model

enum class InterviewCategory(val id: String, val displayTitle: String, val shortLabel: String) {
    SOFTWARE_DEVELOPER("software_developer", "Software Developer", "Engineering"),
    UI_UX_DESIGNER("ui_ux_designer", "UI/UX Designer", "Design"),
    PRODUCT_MANAGER("product_manager", "Product Manager", "Product"),
    HR_INTERVIEW("hr_interview", "HR Interview", "People");

    companion object {
        /**
         * Unknown ids fall back to SOFTWARE_DEVELOPER instead of failing.
         */
        fun fromId(id: String): InterviewCategory =
            entries.find { it.id == id } ?: SOFTWARE_DEVELOPER
    }
}
