/*
 * A mutable pair of an index and a nullable GroupItem.
 */
package model.event

import com.snail.main.model.GroupItem

class GroupSelection(
        var index: Int,
        var groupItem: GroupItem?
)
