public class ActorView extends Actor {
}
