/*
 * Maps each remote section to a section model in list order, reusing one section mapper for the
 * whole list.
 */
package com.synevik.library.repository.models.mappers.sections

import app.kb.models.KbSection
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection

class KbSectionsListMapper {
    suspend fun map(sections: List<NKbSection>): List<KbSection> {
        val mapper = KbSectionMapper()
        return sections.map { mapper.map(it) }
    }
}
