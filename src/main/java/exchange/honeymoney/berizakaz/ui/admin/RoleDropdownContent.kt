/*
 * Renders the role picker as a read-only outlined text field with an exposed dropdown menu
 * attached, and must be called inside an ExposedDropdownMenuBox because menuAnchor and
 * ExposedDropdownMenu come from that scope. The caller owns both MutableState values: selectedRole
 * holds a raw role key and roleExpanded controls whether the menu is open.
 */
package exchange.honeymoney.berizakaz.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import exchange.honeymoney.berizakaz.ui.profile.translateRole
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/** Read-only role field of the create-user dialog; picking an entry from the menu sets the role. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.RoleDropdownContent(
    selectedRole: MutableState<String>,
    roleExpanded: MutableState<Boolean>,
    roles: List<String>,
) {
        // The field shows translateRole of the stored key while the state keeps the raw key; with
        // readOnly and a no-op onValueChange, only the menu can change the role. menuAnchor
        // positions the menu relative to this field.
        OutlinedTextField(
            value = translateRole(selectedRole.value), onValueChange = {},
            modifier = Modifier.menuAnchor().fillMaxWidth(), readOnly = true,
            label = { Text("Role") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = roleExpanded.value) },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary,
                cursorColor = AccentBlue,
                focusedBorderColor = AccentBlue, unfocusedBorderColor = TextHint,
            ),
        )
        // Dismissing the menu only closes it and leaves selectedRole unchanged.
        ExposedDropdownMenu(
            expanded = roleExpanded.value,
            onDismissRequest = { roleExpanded.value = false },
            containerColor = DarkSurfaceVariant,
        ) {
            // Adds one item per entry in roles order, so an empty list gives an empty menu. A
            // click stores the untranslated key and then closes the menu.
            roles.forEach { roleKey ->
                DropdownMenuItem(
                    text = { Text(translateRole(roleKey), color = TextPrimary) },
                    onClick = { selectedRole.value = roleKey; roleExpanded.value = false },
                )
            }
        }
}
