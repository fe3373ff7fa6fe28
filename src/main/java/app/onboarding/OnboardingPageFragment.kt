/*
 * Displays one onboarding page from three resource ids passed in its arguments. newInstance packs
 * them under the keys image, title and text, and onCreateView reads them back into the views.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.obrador.masolo.R

/**
 * One onboarding page: an image, a title and a text.
 */
class OnboardingPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_page, container, false)
        // Throws IllegalStateException if the fragment was made without newInstance and has no
        // arguments.
        val args = requireArguments()
        view.findViewById<ImageView>(R.id.onboarding_image).setImageResource(args.getInt("image"))
        // setText with an int resolves a string resource.
        view.findViewById<TextView>(R.id.onboarding_title).setText(args.getInt("title"))
        view.findViewById<TextView>(R.id.onboarding_text).setText(args.getInt("text"))
        return view
    }

    companion object {
        fun newInstance(image: Int, title: Int, text: Int) = OnboardingPageFragment().apply {
            arguments = bundleOf("image" to image, "title" to title, "text" to text)
        }
    }
}
