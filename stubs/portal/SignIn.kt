// Stand-in for the portal's sign-in service, which these machines can't reach. It refuses an
// empty username or password and answers any other with a profile of that user, not impersonated.
package portal

import com.privivio.beast.domain.user.profile.Account
import com.privivio.beast.domain.user.profile.Profile
import com.privivio.beast.domain.user.profile.Session

object SignIn {

    fun signIn(username: String, password: String): Profile? =
        if (username.isEmpty() || password.isEmpty()) null else Profile(Session(false), Account(username))
}
