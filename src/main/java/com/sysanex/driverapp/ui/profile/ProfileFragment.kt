/*
 * Shows the profile stored in settings (name, email, role) and links to the edit and
 * change-password screens and to logout. The fields are refreshed in onViewCreated and again in
 * onResume, so values saved in ProfileEditActivity appear on return.
 */
package com.sysanex.driverapp.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.LoginActivity
import com.sysanex.driverapp.databinding.FragmentProfileBinding
import com.sysanex.driverapp.location.LocationTrackingService

class ProfileFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws if it is
     * used outside that window.
     */
    private var _binding: FragmentProfileBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh()
        binding.buttonEditProfile.setOnClickListener {
            startActivity(Intent(requireContext(), ProfileEditActivity::class.java))
        }
        binding.buttonChangePassword.setOnClickListener {
            startActivity(Intent(requireContext(), ChangePasswordActivity::class.java))
        }
        binding.buttonLogout.setOnClickListener {
            // Location tracking is stopped before the session is cleared. finishAffinity then
            // closes every activity in this task, so Back cannot return to the signed-in screens.
            LocationTrackingService.stop(requireContext())
            AppSettings.clearSession(requireContext())
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            requireActivity().finishAffinity()
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        val s = AppSettings.read(requireContext())
        // A blank full name falls back to the username, and a blank email shows a dash.
        binding.textName.text = s.fullName.ifBlank { s.username }
        binding.textEmail.text = s.email.ifBlank { "—" }
        binding.textRole.text = s.role
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }
}
